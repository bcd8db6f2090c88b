/*
 * Wraps the history reply, which carries past rides and past purchases as two separate lists in
 * one payload, next to the shared message and error.
 */
package app.api.model

import app.model.PurchaseHistory
import app.model.Ride
import com.google.gson.annotations.SerializedName

class HistoryResponseHolder {
    @SerializedName("HistoryResponse")
    var response: HistoryResponse = HistoryResponse()

    inner class HistoryResponse : ApiResponse2() {
        @SerializedName("usageHistory")
        var usageHistory = ArrayList<Ride>()

        @SerializedName("purchaseHistory")
        var purchaseHistory = ArrayList<PurchaseHistory>()
    }
}
