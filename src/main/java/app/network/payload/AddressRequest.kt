/*
 * Packs an address, plus the globalid and userToken that identify the caller, into a map of field
 * name to value; the arguments survive only as map entries.
 */
package app.network.payload

class AddressRequest(
        globalid: String,
        userToken: String,
        zipcode: String,
        address: String,
        district: String,
        city: String,
        state: String,
        number: String,
        addInfo: String

) {
    /**
     * HashMap keeps no key order, so iteration over these fields comes in no fixed order.
     */
    var values: MutableMap<String, String> = HashMap()

    init {
        values["globalid"] = globalid
        values["userToken"] = userToken
        values["zipcode"] = zipcode
        values["address"] = address
        values["district"] = district
        values["city"] = city
        values["state"] = state
        values["number"] = number
        values["addInfo"] = addInfo

    }

}
