/*
 * Both calls post form fields to getRequest.aspx and return the same holder type, so only the
 * supplied field map tells them apart.
 */
package app.network.station

import app.api.model.StationResponseHolder
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import z.a.e_2

interface StationApi {

	/*  获取站点信息   */
	@FormUrlEncoded
	@POST("getRequest.aspx")
	fun getStationInfo(
		@FieldMap params: Map<String, String>
	): e_2<StationResponseHolder>


	/*  获取站点状态   */
	@FormUrlEncoded
	@POST("getRequest.aspx")
	fun getStationStatus(
		@FieldMap params: Map<String, String>
	): e_2<StationResponseHolder>
}
