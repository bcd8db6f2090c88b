/*
 * Declares Retrofit calls that POST a form-encoded field map to getRequest.aspx, like RequestApi,
 * but deliver the reply as an Observable of ActiveVehicleResponseHolder; both methods match apart
 * from name.
 */
package gateway.session

import app.api.model.ActiveVehicleResponseHolder
import io.reactivex.Observable
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface SessionApi {

    @FormUrlEncoded
    @POST("getRequest.aspx")
    fun getRequestCopy(@FieldMap params: @JvmSuppressWildcards Map<String, String>):
            Observable<ActiveVehicleResponseHolder>

    @FormUrlEncoded
    @POST("getRequest.aspx")
    fun getRequest(@FieldMap params: @JvmSuppressWildcards Map<String, String>):
            Observable<ActiveVehicleResponseHolder>
}
