/*
 * Packs userToken, globalId, rating, tokenHistory and filter into one string map whose entries
 * back the same-named properties.
 */
package app.devices.filter

class RatingParams(
        userToken: String,
         globalId : String,
         rating : String,
         tokenHistory : String,
        filter: String

) {

    var params : MutableMap<String,String> = HashMap()
    var userToken: String by params
    var globalId: String by params
    var rating: String by params
    var tokenHistory: String by params
    var filter: String by params

    /**
     * Every property gets a key here, so reading any of them after construction finds a value.
     */
    init {

        with(params) {
            put("userToken", userToken)
            put("globalId", globalId)
            put("rating", rating)
            put("tokenHistory", tokenHistory)
            put("filter", filter)
        }
    }
}
