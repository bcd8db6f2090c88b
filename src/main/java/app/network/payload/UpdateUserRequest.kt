/*
 * Exposes eight entries of a read-only map as properties, each keyed by its property name. Reading
 * a property whose key is absent throws NoSuchElementException.
 */
package app.network.payload

data class UpdateUserRequest (
    val map: Map<String, String>
){
    val userToken: String by map
    val globalid: String by map
    val name: String by map
    val email: String by map
    val phone: String by map
    val cpf: String by map
    val dob: String by map
    val imei: String by map
}
