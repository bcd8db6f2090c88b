/*
 * Holds the new-password reply, which carries only the shared message and error.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

class NewPasswordResponseHolder {
    @SerializedName("NewPasswordResponse")
    var response = NewPasswordResponse()

    inner class NewPasswordResponse : ApiResponse2()
}
