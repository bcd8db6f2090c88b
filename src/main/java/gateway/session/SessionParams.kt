/*
 * Packs imei, userToken, globalid, latitude and longitude into params under their own names, the
 * map shape SessionApi takes; the properties read and write that map.
 */
package gateway.session

class SessionParams(
    imei: String,
    userToken: String,
    globalid: String,
    latitude: String,
    longitude: String
) {

    var params: MutableMap<String, String> = HashMap()

    // Each property is stored in params under its own name
    var imei: String by params
    var userToken: String by params
    var globalid: String by params
    var latitude: String by params
    var longitude: String by params

    /**
     * Leaves five entries, one per constructor argument.
     */
    init {
        params["imei"] = imei
        params["userToken"] = userToken
        params["globalid"] = globalid
        params["latitude"] = latitude
        params["longitude"] = longitude
    }
}
