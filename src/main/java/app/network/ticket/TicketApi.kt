/*
 * Five form-encoded POST calls share the path getRequest.aspx and the RateResponse result type;
 * which operation runs depends only on the field map the caller supplies.
 */
package app.network.ticket

import app.api.model.RateResponse
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import z.a.e_2

interface TicketApi {

	/**
	 * Each entry of params becomes one form field in the request body, with its key as the field
	 * name.
	 */
	@FormUrlEncoded
	@POST("getRequest.aspx")
	fun getTicketInfo(
		@FieldMap params: Map<String, String>
	): e_2<RateResponse>

	@FormUrlEncoded
	@POST("getRequest.aspx")
	fun getTicketBinding(
		@FieldMap params: Map<String, String>
	): e_2<RateResponse>

	@FormUrlEncoded
	@POST("getRequest.aspx")
	fun getTicketRecord(
		@FieldMap params: Map<String, String>
	): e_2<RateResponse>

	@FormUrlEncoded
	@POST("getRequest.aspx")
	fun getTicketRenewal(
		@FieldMap params: Map<String, String>
	): e_2<RateResponse>

	@FormUrlEncoded
	@POST("getRequest.aspx")
	fun getTicketStatus(
		@FieldMap params: Map<String, String>
	): e_2<RateResponse>

}
