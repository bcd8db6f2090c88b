package token.request

class TokenRequest(userToken: String, globalId: String, productToken: String) {

    // Form fields sent with the request, keyed by property name
    var params: MutableMap<String, String> = HashMap()
    var userToken: String by params
    var globalId: String by params
    var productToken: String by params

    init {
        // Keys come from the property names, so renaming a property renames its form field.
        params[::userToken.name] = userToken
        params[::globalId.name] = globalId
        params[::productToken.name] = productToken
    }
}
