package app.api.model

import com.google.gson.annotations.SerializedName

class DebitUrlResponseHolder {
    @SerializedName("debitUrlResponse")
    var response = DebitUrlResponse()

    inner class DebitUrlResponse : ApiResponse2() {
        // Starts as an empty string and is filled from the response's url key.
        @SerializedName("url")
        var url = ""
    }
}
