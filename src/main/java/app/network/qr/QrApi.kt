/*
 * Declares two form-encoded POST calls to the same relative path, getRequest.aspx, that differ
 * only in the field map passed in and the response holder type.
 */
package app.network.qr

import app.api.model.ReleaseResponseHolder
import app.api.model.TicketsVehiclesResponseHolder
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import z.a.e_2

interface QrApi {
	/*  获取车票   */
	@FormUrlEncoded
	@POST("getRequest.aspx")
	fun getTicket(
		@FieldMap params: Map<String, String>
	): e_2<TicketsVehiclesResponseHolder>

	/*  获取二维码生成状态   */
	@FormUrlEncoded
	@POST("getRequest.aspx")
	fun getQrStatus(
		@FieldMap params: Map<String, String>
	): e_2<ReleaseResponseHolder>

}
