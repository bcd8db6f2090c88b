/*
 * Holds five string entries in a mutable map; the secondary constructor writes every key into a
 * new HashMap.
 */
package app.network.ticket

// Each property is stored in [map] under its own name.
class AccordingRateParams(var map: MutableMap<String, String>) {

	var imei: String by map
	var userToken: String by map
	var globalId: String by map
	var ticketToken: String by map
	var accordingRate: String by map

	constructor(
		imei: String,
		userToken: String,
		globalId: String,
		ticketToken: String,
		accordingRate: String
	) : this(HashMap()) {
		this.imei = imei
		this.userToken = userToken
		this.globalId = globalId
		// Writing accordingRate before ticketToken changes nothing, since HashMap keeps no
		// insertion order.
		this.accordingRate = accordingRate
		this.ticketToken = ticketToken
	}
}
