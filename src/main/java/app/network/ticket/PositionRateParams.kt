/*
 * Seven string keys kept in a mutable map; the secondary constructor fills each one in a new
 * HashMap.
 */
package app.network.ticket

// Each property is stored in [map] under its own name.
class PositionRateParams(var map: MutableMap<String, String>) {

	var imei: String by map
	var userToken: String by map
	var globalId: String by map
	var ticketToken: String by map
	var stationId: String by map
	var positionNumber: String by map
	var accordingRate: String by map

	/**
	 * Takes accordingRate, positionNumber, stationId in that order, unlike the property list, so
	 * positional callers must match this order.
	 */
	constructor(
		imei: String,
		userToken: String,
		globalId: String,
		ticketToken: String,
		accordingRate: String,
		positionNumber: String,
		stationId: String
	) : this(HashMap()) {
		this.imei = imei
		this.userToken = userToken
		this.globalId = globalId
		this.ticketToken = ticketToken
		this.stationId = stationId
		this.positionNumber = positionNumber
		this.accordingRate = accordingRate
	}
}
