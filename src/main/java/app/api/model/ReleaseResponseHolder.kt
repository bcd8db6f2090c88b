/*
 * Holds the release reply, which carries only the shared message and error.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

class ReleaseResponseHolder {
    @SerializedName("releaseResponse")
    var response = ReleaseResponse()

    inner class ReleaseResponse : ApiResponse2()
}
