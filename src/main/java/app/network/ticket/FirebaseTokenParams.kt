package app.network.ticket

// Each property is stored in [map] under its own name.
class FirebaseTokenParams(var map: MutableMap<String, String>) {

	var imei: String by map
	var userToken: String by map
	var globalId: String by map
	var firebaseToken: String by map

	/**
	 * Sets all four keys; the map-taking constructor instead keeps whatever keys the caller
	 * supplies.
	 */
	constructor(
		imei: String,
		userToken: String,
		globalId: String,
		firebaseToken: String
	) : this(HashMap()) {
		this.imei = imei
		this.userToken = userToken
		this.globalId = globalId
		this.firebaseToken = firebaseToken
	}
}
