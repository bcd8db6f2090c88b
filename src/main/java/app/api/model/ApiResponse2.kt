/*
 * Shared base of the payload classes, giving each the server's message and error.
 */
package app.api.model

import app.model.ErrorMessage
import com.google.gson.annotations.SerializedName

open class ApiResponse2 {
    @SerializedName("message")
    val message: String = ""

    @SerializedName("error")
    val error: ErrorMessage = ErrorMessage()
}
