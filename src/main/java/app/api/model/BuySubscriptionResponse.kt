package app.api.model

import com.google.gson.annotations.SerializedName

/**
 * Reply holder under the "BuySubscriptionResponse" key.
 */
class BuySubscriptionResponse {
    @SerializedName("BuySubscriptionResponse")
    var data: ResponseData? = null
}
