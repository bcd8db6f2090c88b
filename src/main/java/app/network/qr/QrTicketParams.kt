package app.network.qr

// Each property is read from [map] under its own name.
class QrTicketParams(val map: Map<String, String>) {

	/**
	 * Reading a property whose key is absent from map throws NoSuchElementException; construction
	 * never checks this.
	 */
	val ticketId: String by map
	val QRCode: String by map
	val imei: String by map
	val userToken: String by map
	val globalid: String by map
}
