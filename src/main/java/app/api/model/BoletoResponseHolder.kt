/*
 * Wraps the payment-slip reply, whose BoletoResponse key holds one slip plus inbox messages; data
 * is a second path to the same payload.
 */
package app.api.model

import app.model.InboxMessage
import app.model.PaymentSlip
import com.google.gson.annotations.SerializedName

class BoletoResponseHolder {
    @SerializedName("BoletoResponse")
    var response = BoletoResponse()

    /** The same object as response. */
    val data: BoletoResponse
        get() = response

    inner class BoletoResponse : ApiResponse2() {
        @SerializedName("boleto")
        var boleto = PaymentSlip()

        @SerializedName("inboxMessages")
        var inboxMessages = ArrayList<InboxMessage>()
    }
}
