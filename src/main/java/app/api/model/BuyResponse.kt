package app.api.model

import com.google.gson.annotations.SerializedName

/**
 * Reply holder under the "BuyResponse" key; data is another name for response.
 */
class BuyResponse {
    @SerializedName("BuyResponse")
    var response: ResponseData? = null

    val data: ResponseData?
        get() = response
}
