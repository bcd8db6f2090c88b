/*
 * Stores imei, userToken, globalId and filter in a map that its same-named properties read and
 * write.
 */
package app.devices.filter

class ImeiGlobalParams(
        imei: String,
        userToken: String,
        globalId: String,
        filter: String
) {
    /**
     * Public and mutable, so outside writes change the property values too.
     */
    var params : MutableMap<String,String> = HashMap()
    var imei: String by params
    var userToken: String by params
    var globalId: String by params
    var filter: String by params
    init {
        with(params) {
            put("imei", imei)
            put("userToken", userToken)
            put("globalId", globalId)
            put("filter", filter)
        }
    }

}
