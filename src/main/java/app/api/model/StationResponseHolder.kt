/*
 * Wraps the station-list reply: BikeStation entries under stations, plus the shared message and
 * error.
 */
package app.api.model

import app.model.BikeStation
import com.google.gson.annotations.SerializedName

class StationResponseHolder {
    @SerializedName("stationResponse")
    var response = StationResponse()

    inner class StationResponse : ApiResponse2() {
        @SerializedName("stations")
        var stations = ArrayList<BikeStation>()
    }
}
