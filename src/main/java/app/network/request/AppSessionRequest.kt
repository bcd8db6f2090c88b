/*
 * Gathers two kml date strings, an image version and the firebase, user and safetynet tokens into
 * a six-entry string map.
 */
package app.network.request

class AppSessionRequest(
        kmlDate: String,
        kmlDateZae: String,
        firebaseToken: String,
        imageVersion: String,
        userToken: String,
        safetynetToken: String

) {

    /**
     * Declared var, so callers may replace the whole map after init.
     */
    var values: MutableMap<String, String> = HashMap()

    init {
        values["kmlDate"] = kmlDate
        values["kmlDateZae"] = kmlDateZae
        values["firebaseToken"] = firebaseToken
        values["imageVersion"] = imageVersion
        values["userToken"] = userToken
        values["safetynetToken"] = safetynetToken

    }

}
