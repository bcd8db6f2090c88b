/*
 * Exposes the map's usageToken and imei entries; reading a missing key throws.
 */
package gateway.request

class TokenParams(map: Map<String, String>){
    val usageToken: String by map
    val imei: String by map
}
