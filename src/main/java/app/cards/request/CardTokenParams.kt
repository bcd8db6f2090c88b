/*
 * Gathers seven card-token strings, including userPassword and creditToken, in one map whose
 * entries back the same-named properties, so setting a property changes what the map holds.
 */
package app.cards.request

class CardTokenParams(
        cardToken : String,
        value : String,
        ticket: String,
        userToken: String,
        globalid: String,
        userPassword: String,
        creditToken: String

) {
    /**
     * Replacing this map rebinds nothing: the properties keep the map they captured.
     */
    var params : MutableMap<String,String> = HashMap()
    var cardToken: String by params
    var value: String by params
    var ticket: String by params
    var userToken: String by params
    var globalid: String by params
    var userPassword: String by params
    var creditToken: String by params
    init {
        with(params) {
            put("cardToken", cardToken)
            put("value", value)
            put("ticket", ticket)
            put("userToken", userToken)
            put("globalid", globalid)
            put("userPassword", userPassword)
            put("creditToken", creditToken)
        }
    }
}
