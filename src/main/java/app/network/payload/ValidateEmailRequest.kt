/*
 * Reads globalid, userToken and imei from the map under those exact key names.
 */
package app.network.payload

data class ValidateEmailRequest(
    val map: Map<String, String>
) {
    val globalid: String by map
    val userToken: String by map
    val imei: String by map
}
