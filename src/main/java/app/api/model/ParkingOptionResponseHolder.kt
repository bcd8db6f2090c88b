/*
 * Wraps the parking-option reply, whose payload lists payment options under the singular
 * paymentOption key.
 */
package app.api.model

import app.model.PaymentOption
import com.google.gson.annotations.SerializedName

class ParkingOptionResponseHolder {
    @SerializedName("ParkingOptionResponse")
    var response = ParkingOptionResponse()

    inner class ParkingOptionResponse : ApiResponse2() {
        @SerializedName("paymentOption")
        var paymentOptions = ArrayList<PaymentOption>()
    }
}
