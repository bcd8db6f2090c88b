/*
 * Declares Retrofit calls that POST form-encoded fields to the same getRequest.aspx endpoint and
 * return e_2 of VehicleResponseHolder. Each map entry is sent as one form field, so because all
 * four methods share a path and signature, the server can tell the requests apart only by the keys
 * and values the caller supplies.
 */
package app.vehicle.api

import app.api.model.VehicleResponseHolder
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import z.a.e_2

interface RequestApi {
    @POST("getRequest.aspx")
    @FormUrlEncoded
    fun queryPlate(@FieldMap values: Map<String, @JvmSuppressWildcards String>): e_2<VehicleResponseHolder>

    @POST("getRequest.aspx")
    @FormUrlEncoded
    fun queryJourney(@FieldMap values: Map<String, @JvmSuppressWildcards String>): e_2<VehicleResponseHolder>

    @POST("getRequest.aspx")
    @FormUrlEncoded
    fun queryVehicleDetails(@FieldMap values: Map<String, @JvmSuppressWildcards String>): e_2<VehicleResponseHolder>

    @POST("getRequest.aspx")
    @FormUrlEncoded
    fun queryJourneyDetails(@FieldMap values: Map<String, @JvmSuppressWildcards String>): e_2<VehicleResponseHolder>
}
