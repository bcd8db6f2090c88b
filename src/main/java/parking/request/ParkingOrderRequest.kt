/*
 * Holds thirteen values in one string map, where each property reads and writes the entry keyed by
 * its own name.
 */
package parking.request

/**
 * Every argument defaults to an empty string, so callers may pass only some by name, and the
 * fields they leave out are still present as empty entries.
 */
class ParkingOrderRequest(value: String = "", cardToken: String = "", userToken: String = "",
                          globalid: String = "", rateToken: String = "", latitude: String = "",
                          longitude: String = "", vehicleToken: String = "", usageToken: String = "",
                          parkingType: String = "", formPayment: String = "", ticket: String = "",
                          creditToken: String = "")
{
    // Form fields sent with the request, keyed by property name
    var params: MutableMap<String, String> = HashMap()
    /**
     * Each delegate binds to the map held at construction, so assigning a new map to params later
     * leaves these properties on the old one.
     */
    var value: String by params
    var cardToken: String by params
    var userToken: String by params
    var globalid: String by params
    var rateToken: String by params
    var latitude: String by params
    var longitude: String by params
    var vehicleToken: String by params
    var usageToken: String by params
    var parkingType: String by params
    var formPayment: String by params
    var ticket: String by params
    var creditToken: String by params

    /**
     * This block runs after params is initialised, so writing into it here cannot hit a missing
     * map.
     */
    init {
        params[::value.name] = value
        params[::cardToken.name] = cardToken
        params[::userToken.name] = userToken
        params[::globalid.name] = globalid
        params[::rateToken.name] = rateToken
        params[::latitude.name] = latitude
        params[::longitude.name] = longitude
        params[::vehicleToken.name] = vehicleToken
        params[::usageToken.name] = usageToken
        params[::parkingType.name] = parkingType
        params[::formPayment.name] = formPayment
        params[::ticket.name] = ticket
        params[::creditToken.name] = creditToken
    }
}
