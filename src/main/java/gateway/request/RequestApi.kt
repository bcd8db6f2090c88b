/*
 * Declares Retrofit calls that POST a form-encoded field map to getRequest.aspx; both methods send
 * the map as form fields and emit one BuyResponse.
 */
package gateway.request

import app.api.model.BuyResponse
import io.reactivex.Single
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface RequestApi {

    @FormUrlEncoded
    @POST("getRequest.aspx")
    fun getRequestCopy(@FieldMap params: @JvmSuppressWildcards Map<String, String>):
            Single<BuyResponse>

    @FormUrlEncoded
    @POST("getRequest.aspx")
    fun getRequest(@FieldMap params: @JvmSuppressWildcards Map<String, String>):
            Single<BuyResponse>
}
