/*
 * Collects nine parking-start parameters into one HashMap keyed by property name, so the map can
 * be handed to a map-taking call. Each property reads and writes that map directly.
 */
package app.request.parking

class ParkingStartRequest(
    userToken: String,
    globalid: String,
    rateToken: String,
    vehicleToken: String,
    latitude: String,
    longitude: String,
    parkingType: String,
    usageToken: String,
    paymentToken: String
) {
    var map: MutableMap<String, String> = HashMap()
    var userToken: String by map
    var globalid: String by map
    var rateToken: String by map
    var vehicleToken: String by map
    var latitude: String by map
    var longitude: String by map
    var parkingType: String by map
    var usageToken: String by map
    var paymentToken: String by map

    /**
     * Each assignment stores one map entry, so after init the map holds nine keys, all taken from
     * the constructor.
     */
    init {
        this.userToken = userToken
        this.globalid = globalid
        this.rateToken = rateToken
        this.vehicleToken = vehicleToken
        this.latitude = latitude
        this.longitude = longitude
        this.parkingType = parkingType
        this.usageToken = usageToken
        this.paymentToken = paymentToken
    }
}
