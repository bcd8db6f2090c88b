package app.model

import com.google.gson.annotations.SerializedName

/**
 * The "error" block of every reply: isError flags a refusal, and message carries the texts
 * and code shown to the user.
 */
class ErrorMessage {
    @SerializedName("isError")
    var isError: Boolean = false

    @SerializedName("message")
    var message: ApiError = ApiError()

    /** Other names some screens use for message. */
    val body: ApiError
        get() = message
    val errorBody: ApiError
        get() = message
    val errorData: ApiError
        get() = message
    val apiError: ApiError
        get() = message
    val content: ApiError
        get() = message
}
