/*
 * Holds the same three map-backed keys as ValidateEmailRequest, and reads the map on every access.
 */
package app.network.payload

data class ValidateSMSRequest
    (
    val map: Map<String, String>
) {
    val globalid: String by map
    val userToken: String by map
    val imei: String by map
}
