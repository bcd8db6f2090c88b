/*
 * Builds a four-key map of imei, userToken, globalId and filter, each mirrored by a property.
 */
package app.devices.filter

class ImeiFilterRequest(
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
     * Arguments shadow the properties here, so the puts store the passed values.
     */
    init {
        with(params) {
            put("imei",imei)
            put("userToken", userToken)
            put("globalId",globalId)
            put("filter",filter)
        }
    }
}
