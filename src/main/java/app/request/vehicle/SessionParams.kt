package app.request.vehicle

/**
 * [SessionParams] Class contains all necessary data to be sent to api a call with map.
 */
class SessionParams(userToken: String, globalId: String) {

    /**
     * The names userToken and globalId become the map keys sent as fields.
     */
    var paramMap: MutableMap<String, String> = hashMapOf()

    var userToken by paramMap
    var globalId by paramMap

    init {
        this.userToken = userToken
        this.globalId = globalId
    }

}
