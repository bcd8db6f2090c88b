/*
 * Wraps the station purchase-history reply, a list of PurchaseHistory entries; response and data
 * return the same payload object, and assigning response replaces it for both.
 */
package app.api.model

import app.model.PurchaseHistory
import com.google.gson.annotations.SerializedName

class StationPurchaseHistoryResponseHolder  {
    @SerializedName("StationPurchaseHistoryResponse")
    var response: StationPurchaseHistoryResponse = StationPurchaseHistoryResponse()

    /** The same object as response. */
    val data: StationPurchaseHistoryResponse
        get() = response

    inner class StationPurchaseHistoryResponse : ApiResponse2() {
        @SerializedName("purchaseHistory")
        var purchaseHistory = ArrayList<PurchaseHistory>()
    }
}
