/*
 * Wraps the card-list reply: a list of cards plus the shared message and error.
 */
package app.api.model

import app.model.CreditCard
import com.google.gson.annotations.SerializedName

class CreditCardResponseHolder {
    @SerializedName("creditCardResponse")
    var response = CreditCardResponse()

    inner class CreditCardResponse : ApiResponse2() {
        // The JSON key is singular though the property holds a list.
        @SerializedName("creditCard")
        var creditCards = ArrayList<CreditCard>()
    }
}
