/*
 * Declares three Retrofit calls that all POST form-encoded fields to getRequest.aspx, so on the
 * wire only the caller's field map tells them apart.
 */
package app.request.vehicle

import app.api.model.OpenRatesResponseHolder
import app.api.model.RateResponseHolder
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import z.a.e_2

/**
 * [RequestApi] is containing api's request functions for getting responsed data from api.
 */
interface RequestApi {

    @FormUrlEncoded
    @POST("getRequest.aspx")
    fun requestPrimary(@FieldMap parameters: Map<String, String>): e_2<OpenRatesResponseHolder>

    @FormUrlEncoded
    @POST("getRequest.aspx")
    fun requestSecondary(@FieldMap parameters: Map<String, String>): e_2<OpenRatesResponseHolder>

    /**
     * Same request shape as the other two calls, but its declared result wraps RateResponseHolder
     * instead of OpenRatesResponseHolder.
     */
    @FormUrlEncoded
    @POST("getRequest.aspx")
    fun requestTertiary(@FieldMap parameters: Map<String, String>): e_2<RateResponseHolder>

}
