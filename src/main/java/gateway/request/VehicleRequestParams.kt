/*
 * Packs the fourteen vehicle request fields into a string map of the shape RequestApi's field-map
 * parameters take. Each property is delegated to params, so setting a property after construction
 * also changes the map.
 */
package gateway.request

class VehicleRequestParams(
    imei: String,
    userToken: String,
    globalid: String,
    latitude: String,
    longitude: String,
    vehicleToken: String,
    userLatitude: String,
    userLongitude: String,
    cardToken: String,
    rateToken: String,
    formPayment: String,
    usageToken: String,
    parkingType:String,
    buCode:String
) {

    /**
     * Must stay above the delegated properties, since each `by params` captures this map during
     * initialization; assigning a new map later leaves the properties bound to the old one.
     */
    var params: MutableMap<String, String> = HashMap()

    // Each property is stored in params under its own name
    var imei: String by params
    var userToken: String by params
    var globalid: String by params
    var latitude: String by params
    var longitude: String by params
    var vehicleToken: String by params
    var userLatitude: String by params
    var userLongitude: String by params
    var cardToken: String by params
    var rateToken: String by params
    var formPayment: String by params
    var usageToken: String by params
    var parkingType: String by params
    var buCode: String by params

    /**
     * Constructor parameters shadow the same-named properties here, so each line copies an
     * argument into params, leaving fourteen entries keyed by property name.
     */
    init {
        params["imei"] = imei
        params["userToken"] = userToken
        params["globalid"] =globalid
        params["latitude"] = latitude
        params["longitude"] = longitude
        params["userLatitude"] = userLatitude
        params["userLongitude"] = userLongitude
        params["vehicleToken"] = vehicleToken
        params["cardToken"] = cardToken
        params["rateToken"] = rateToken
        params["formPayment"] = formPayment
        params["usageToken"] = usageToken
        params["parkingType"] = parkingType
        params["buCode"] = buCode
    }
}
