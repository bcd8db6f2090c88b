package app.request.vehicle

/**
 * [DeviceParams] Class contains all necessary data to be sent to api a call with map format.
 */
class DeviceParams(imei: String = "",
                   userToken: String = "",
                   globalId: String = ""
) {

    /**
     * Defaults of "" still create their keys, so omitted arguments are sent as empty fields.
     */
    var paramMap: MutableMap<String, String> = hashMapOf()

    var imei by paramMap
    var userToken by paramMap
    var globalId by paramMap

    init {
        this.imei = imei
        this.userToken = userToken
        this.globalId = globalId
    }

}
