/*
 * Four calls share the getRequest.aspx path and a string-map argument and differ only in response
 * type, with rating and detailed rating both returning StationHistory, so nothing but the map
 * contents sets one request apart from another.
 */
package app.devices.filter

import app.api.model.HistoryResponseHolder
import app.api.model.StationHistory
import app.api.model.StationPurchaseHistoryResponseHolder
import g0.i0.d
import g0.i0.e_2
import g0.i0.o

interface FilterApi {

    @o("getRequest.aspx")
    @e_2
    fun requestFilterResult(@d params: Map<String, String>): z.a.e_2<StationPurchaseHistoryResponseHolder>

    @o("getRequest.aspx")
    @e_2
    fun requestRatingResult(@d params: Map<String, String>): z.a.e_2<StationHistory>

    @o("getRequest.aspx")
    @e_2
    fun requestImeiResult(@d params: Map<String, String>): z.a.e_2<HistoryResponseHolder>

    @o("getRequest.aspx")
    @e_2
    fun requestDetailedRating(@d params: Map<String, String>): z.a.e_2<StationHistory>
}
