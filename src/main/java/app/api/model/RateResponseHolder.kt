package app.api.model

import app.model.Rates
import com.google.gson.annotations.SerializedName

class RateResponseHolder {
    /**
     * Gson matches this capitalised key case-sensitively, and it wraps a single Rates object.
     */
    @SerializedName("RateResponse")
    var response = RateResponse()

    /** The same object as response. */
    val data: RateResponse
        get() = response

    inner class RateResponse : ApiResponse2() {
        @SerializedName("rates")
        var rates = Rates()

        /** The same object as rates. */
        val rateData: Rates
            get() = rates
    }
}
