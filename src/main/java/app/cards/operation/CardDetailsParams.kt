/*
 * Packs eight card-detail strings into a string map; each property reads and writes the map entry
 * keyed by its own name.
 */
package app.cards.operation

class CardDetailsParams(
        name: String,
        creditCardNumber : String,
        expires: String,
        securityCode : String,
        defaultCard: String,
        isCorporative: String,
        userToken: String,
        globalid: String
) {

    /**
     * Must stay above the delegated properties, which bind to this map when they are initialized.
     */
    var params : MutableMap<String,String> = HashMap()
    var name: String by params
    var creditCardNumber: String by params
    var expires: String by params
    var securityCode: String by params
    var defaultCard: String by params
    var isCorporative: String by params
    var userToken: String by params
    var globalid: String by params
    init {
        // These names are the constructor arguments; until a key is put, reading its property
        // throws.
        with(params) {
            put("name",name)
            put("creditCardNumber", creditCardNumber)
            put("expires",expires)
            put("securityCode",securityCode)
            put("defaultCard",defaultCard)
            put("isCorporative",isCorporative)
            put("userToken",userToken)
            put("globalid",globalid)
        }
    }
}
