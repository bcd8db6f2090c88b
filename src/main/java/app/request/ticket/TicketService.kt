package app.request.ticket

import app.api.model.StationInsertProblemResponseHolder
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import z.a.e_2

/**
 * [TicketService] is containing api's request function for getting responsed data from tickets api.
 */
interface TicketService {

    /**
     * FieldMap needs form encoding; Retrofit rejects the method without FormUrlEncoded.
     */
    @FormUrlEncoded
    @POST("getRequest.aspx")
    fun request(@FieldMap parameters: Map<String, String>): e_2<StationInsertProblemResponseHolder>

}
