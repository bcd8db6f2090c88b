package app.api.model

import app.model.Rates
import com.google.gson.annotations.SerializedName

class RateResponseHolder {
    /**
     * Gson matches this capitalised key case-sensitively, and it wraps a single Rates object.
     */
    @SerializedName("RateResponse")
    var response = RateResponse()

    inner class RateResponse : ApiResponse2() {
        @SerializedName("rates")
        var rates = Rates()
    }
}
