/*
 * Holds four IMEI-filter strings in a map backing same-named properties.
 */
package app.devices.filter

class ImeiFilterParams(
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

    init {
        with(params) {
            put("imei",imei)
            put("userToken", userToken)
            // The key is globalId with a capital I, unlike globalid in the card params.
            put("globalId",globalId)
            put("filter",filter)
        }
    }
}
