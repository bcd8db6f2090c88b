/*
 * Holds the StationInsertProblemResponse reply, whose payload has only the shared message and
 * error fields.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

class StationInsertProblemResponseHolder {
    @SerializedName("StationInsertProblemResponse")
    var response = StationInsertProblemResponse()

    inner class StationInsertProblemResponse : ApiResponse2()
}
