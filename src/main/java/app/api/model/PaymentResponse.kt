package app.api.model

import com.google.gson.annotations.SerializedName

/**
 * Reply holder under the "PaymentResponse" key; data and apiResponse are other names for response.
 */
class PaymentResponse {
    @SerializedName("PaymentResponse")
    var response: ResponseData? = null

    val data: ResponseData?
        get() = response

    val apiResponse: ResponseData?
        get() = response
}
