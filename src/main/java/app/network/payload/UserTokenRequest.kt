/*
 * Stores a globalid and a userToken as the two entries of a string map.
 */
package app.network.payload

class UserTokenRequest(
        globalid: String,
        userToken: String
) {
    var values: MutableMap<String, String> = HashMap()

    init {
        values["globalid"] = globalid
        values["userToken"] = userToken
    }

}
