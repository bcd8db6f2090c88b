/*
 * Stores four values in one string map, and each property reads and writes its own entry there.
 */
package parking.request

class FormPaymentRequest(userToken: String, globalId: String, formPaymentToken: String,
                         productToken: String) {

    // Form fields sent with the request, keyed by property name
    var params: MutableMap<String, String> = HashMap()
    var userToken: String by params
    var globalId: String by params
    var formPaymentToken: String by params
    var productToken: String by params

    init {
        // Keys come from property names, so renaming a property changes its key.
        params[::userToken.name] = userToken
        params[::globalId.name] = globalId
        params[::formPaymentToken.name] = formPaymentToken
        params[::productToken.name] = productToken
    }
}
