package gateway.session

class CallbackParams(
    callbackToken: String,
    globalid: String
){
    /**
     * Declared before the delegated properties below, which read and write this map.
     */
    var params: MutableMap<String, String> = HashMap()

    // Each property is stored in params under its own name
    var callbackToken: String by params
    var globalid: String by params

    init {
        params["callbackToken"] = callbackToken
        params["globalid"] = globalid
    }
}
