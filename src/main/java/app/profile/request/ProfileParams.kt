/*
 * Reads four entries of the given map as properties; a missing key throws.
 */
package app.profile.request

class ProfileParams(val params : Map<String,String>){
    val usertext: String by params
    val imei: String by params
    val userToken: String by params
    val globalid: String by params
}
