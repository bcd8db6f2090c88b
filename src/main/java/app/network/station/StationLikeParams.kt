/*
 * Wraps a mutable string map so each property reads and writes the entry with the same key; the
 * secondary constructor fills all seven keys.
 */
package app.network.station

// Each property is stored in [map] under its own name.
class StationLikeParams(var map: MutableMap<String, String>) {

	/**
	 * Reading a key absent from the map throws NoSuchElementException.
	 */
	var imei: String by map
	var userToken: String by map
	var globalid: String by map
	var stationId: String by map
	var latitude: String by map
	var longitude: String by map
	var like: String by map

	constructor(
		imei: String,
		userToken: String,
		globalid: String,
		stationId: String,
		latitude: String,
		longitude: String,
		like: String
	) : this(HashMap()) {
		this.imei = imei
		this.userToken = userToken
		this.globalid = globalid
		this.stationId = stationId
		this.latitude = latitude
		this.longitude = longitude
		this.like = like
	}
}
