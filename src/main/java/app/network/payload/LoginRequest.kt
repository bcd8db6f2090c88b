/*
 * Builds the login form as a six-field map of the login and password, the firebase and user
 * tokens, the country code and a safetynet token.
 */
package app.network.payload

class LoginRequest(
        login:String,
        userPassword:String,
        firebaseToken: String,
        userToken: String,
        countryCode:String,
        safetynetToken: String

) {
    var values: MutableMap<String, String> = HashMap()

    init {
        values["firebaseToken"] = firebaseToken
        values["userToken"] = userToken
        values["login"] = login
        values["userPassword"] = userPassword
        values["safetynetToken"] = safetynetToken
        values["countryCode"] = countryCode

    }

}
