/*
 * Builds a mutable map of five location parameters keyed by property name, so the key is spelled
 * "globalId" with a capital I.
 */
package app.request.parking

class LocationRequest2(
    userToken: String,
    globalId: String,
    vehicleToken: String,
    latitude: String,
    longitude: String
) {
    /**
     * This must be declared before init, because Kotlin runs initializers in textual order and the
     * delegates in init write into this map.
     */
    var map: MutableMap<String, String> = HashMap()
    var userToken: String by map
    var globalId: String by map
    var vehicleToken: String by map
    var latitude: String by map
    var longitude: String by map

    init {
        this.userToken = userToken
        this.globalId = globalId
        this.vehicleToken = vehicleToken
        this.latitude = latitude
        this.longitude = longitude
    }
}
