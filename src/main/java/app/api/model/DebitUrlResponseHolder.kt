/*
 * Wraps a reply carrying one URL under the url key, readable through either response or data.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

class DebitUrlResponseHolder {
    @SerializedName("debitUrlResponse")
    var response = DebitUrlResponse()

    /** The same object as response. */
    val data: DebitUrlResponse
        get() = response

    inner class DebitUrlResponse : ApiResponse2() {
        @SerializedName("url")
        var url = ""
    }
}
