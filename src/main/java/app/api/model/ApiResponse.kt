package app.api.model

import com.google.gson.annotations.SerializedName

/**
 * Reply holder under the "ApiResponse" key; data is another name for response.
 */
class ApiResponse {
    @SerializedName("ApiResponse")
    var response: ResponseData? = null

    val data: ResponseData?
        get() = response
}
