package app.network.ticket

// Each property is stored in [map] under its own name.
class RenewParams(var map: MutableMap<String, String>) {

	/**
	 * Holds four keys; reading one that was removed from map throws NoSuchElementException.
	 */
	var userToken: String by map
	var globalId: String by map
	var ticketToken: String by map
	var renew: String by map

	constructor(
		userToken: String,
		globalId: String,
		ticketToken: String,
		renew: String
	) : this(HashMap()) {
		this.userToken = userToken
		this.globalId = globalId
		this.ticketToken = ticketToken
		this.renew = renew
	}
}
