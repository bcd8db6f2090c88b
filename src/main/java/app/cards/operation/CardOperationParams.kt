/*
 * Holds four card-operation strings in one map; each property reads and writes the entry named
 * after it.
 */
package app.cards.operation

class CardOperationParams(
        cardToken: String,
        userToken: String,
        globalid: String,
        operation: String
) {

    var params : MutableMap<String,String> = HashMap()
    var cardToken: String by params
    var userToken: String by params
    var globalid: String by params
    var operation: String by params

    /**
     * Fills all four keys so the properties can be read at once.
     */
    init {
        with(params) {
            put("cardToken",cardToken)
            put("userToken", userToken)
            put("globalid",globalid)
            put("operation",operation)
        }
    }
}
