/*
 * Holds six values, including userPassword, in one string map keyed by property name.
 */
package parking.request

/**
 * No argument has a default, so after construction the map always holds all six keys, one per
 * property.
 */
class PaymentRequest(typeCode: String, cardToken: String, userPassword: String,
                     imei: String, userToken: String, globalid: String) {

    // Form fields sent with the request, keyed by property name
    var params: MutableMap<String, String> = HashMap()
    var typeCode: String by params
    var cardToken: String by params
    var userPassword: String by params
    var imei: String by params
    var userToken: String by params
    var globalid: String by params

    init {
        params[::typeCode.name] = typeCode
        params[::cardToken.name] = cardToken
        params[::userPassword.name] = userPassword
        params[::imei.name] = imei
        params[::userToken.name] = userToken
        params[::globalid.name] = globalid
    }
}
