package app.request.vehicle

import app.api.model.IrregularityResponseHolder
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import z.a.e_2

/**
 * [SessionService] is containing api's request function for getting responsed data from api.
 */
interface SessionService {

    /**
     * The body is parsed as IrregularityResponseHolder, chosen by the declared return type.
     */
    @FormUrlEncoded
    @POST("getRequest.aspx")
    fun request(@FieldMap parameters: Map<String, String>): e_2<IrregularityResponseHolder>

}
