/*
 * Puts four IMEI-query strings into a map; each property delegates to the entry keyed by its name.
 */
package app.devices.filter

class ImeiUserParams(
        imei: String,
        userToken: String,
        globalId: String,
        filter: String
) {

    var params : MutableMap<String,String> = HashMap()
    var imei: String by params
    var userToken: String by params
    var globalId: String by params
    var filter: String by params

    /**
     * A property read before its key is put would throw.
     */
    init {
        with(params) {
            put("imei", imei)
            put("userToken", userToken)
            put("globalId", globalId)
            put("filter", filter)
        }
    }
}
