/*
 * Same map-backed pattern with six keys; the secondary constructor writes every key into a fresh
 * HashMap.
 */
package app.network.station

// Each property is stored in [map] under its own name.
class StationLocationParams(var map: MutableMap<String, String>) {

	/**
	 * Delegates bind to the map given at construction, so reassigning map later does not move
	 * them.
	 */
	var imei: String by map
	var userToken: String by map
	var globalid: String by map
	var stationId: String by map
	var latitude: String by map
	var longitude: String by map

	constructor(
		imei: String,
		userToken: String,
		globalid: String,
		stationId: String,
		latitude: String,
		longitude: String
	) : this(HashMap()) {
		this.imei = imei
		this.userToken = userToken
		this.globalid = globalid
		this.stationId = stationId
		this.latitude = latitude
		this.longitude = longitude
	}
}
