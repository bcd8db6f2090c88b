package app.network.qr

// Each property is stored in [map] under its own name.
class UsageParams(var map: MutableMap<String, String>) {

	var imei: String by map
	var userToken: String by map
	var usageToken: String by map
	var globalid: String by map

	/**
	 * Fills a fresh HashMap, so all four keys are present after construction and reads do not
	 * throw.
	 */
	constructor(
		imei: String,
		userToken: String,
		usageToken: String,
		globalid: String
	) : this(HashMap()) {
		this.imei = imei
		this.userToken = userToken
		this.usageToken = usageToken
		this.globalid = globalid
	}
}
