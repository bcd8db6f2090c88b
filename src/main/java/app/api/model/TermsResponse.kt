package app.api.model

import com.google.gson.annotations.SerializedName

/**
 * Reply holder under the "TermsResponse" key; data and apiResponse are other names for response.
 */
class TermsResponse {
    @SerializedName("TermsResponse")
    var response: ResponseData? = null

    val data: ResponseData?
        get() = response

    val apiResponse: ResponseData?
        get() = response
}
