/*
 * Wraps the irregularity reply: one irregularity record, a layout object and a list of payment
 * options, next to the shared message and error.
 */
package app.api.model

import app.model.Irregularity
import app.model.Layout
import app.model.PaymentOption
import com.google.gson.annotations.SerializedName

class IrregularityResponseHolder {
    @SerializedName("IrregularityResponse")
    var response = IrregularityResponse()

    inner class IrregularityResponse : ApiResponse2() {
        @SerializedName("irregularity")
        var irregularity = Irregularity()

        @SerializedName("layout")
        var layout = Layout()

        // Singular key bound to a list property.
        @SerializedName("paymentOption")
        var paymentOptions = ArrayList<PaymentOption>()

    }
}
