/*
 * Wraps a mutable map keyed by property name. The secondary constructor starts from an empty
 * HashMap and writes both keys into it.
 */
package app.network.payload

data class UserUpdateRequest(
    var map: MutableMap<String, String>
){
    var globalid: String by map
    var userToken: String by map

    constructor(globalid: String, userToken: String): this(HashMap()){
        this.globalid = globalid
        this.userToken = userToken
    }
}
