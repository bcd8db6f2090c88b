/*
 * Wraps the open-rates reply: a list of OpenRate entries plus the shared message and error.
 */
package app.api.model

import app.model.OpenRate
import com.google.gson.annotations.SerializedName

class OpenRatesResponseHolder  {
    @SerializedName("openRatesResponse")
    var response = OpenRatesResponse()

    inner class OpenRatesResponse : ApiResponse2() {
        @SerializedName("openRates")
        var openRates = ArrayList<OpenRate>()
    }
}
