/*
 * Builds the string map for a vehicle location request: six properties delegate to paramMap, so
 * each assignment in init stores an entry keyed by the property name, for example "latitude".
 */
package app.request.vehicle

/**
 * [VehicleLocationParams] is containing all elements for vehicles location api's params map.
 */
class VehicleLocationParams(userToken: String,
                            globalId: String,
                            vehicleToken: String,
                            latitude: String,
                            longitude: String,
                            location: String
) {

    /**
     * Delegates capture this instance at construction, so reassigning paramMap would detach the
     * properties from the new map.
     */
    var paramMap: MutableMap<String, String> = hashMapOf()

    var userToken by paramMap
    var globalId by paramMap
    var vehicleToken by paramMap
    var latitude by paramMap
    var longitude by paramMap
    var location by paramMap

    init {
        this.userToken = userToken
        this.globalId = globalId
        this.vehicleToken = vehicleToken
        this.latitude = latitude
        this.longitude = longitude
        this.location = location
    }

}
