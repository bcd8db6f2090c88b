package app.api.model

import com.google.gson.annotations.SerializedName

/**
 * Reply holder of the ticket requests, under the same "RateResponse" key as RateResponseHolder;
 * payload is another name for apiResponse.
 */
class RateResponse {
    @SerializedName("RateResponse")
    var apiResponse: ResponseData? = null

    val payload: ResponseData?
        get() = apiResponse
}
