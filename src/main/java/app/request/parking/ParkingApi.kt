/*
 * Declares two parking calls. Both take a string map and use the same annotations and path, and
 * they return ParkingOptionResponseHolder or BuyResponse.
 */
package app.request.parking

import app.api.model.BuyResponse
import app.api.model.ParkingOptionResponseHolder
import g0.i0.d
import g0.i0.e_2
import g0.i0.o

interface ParkingApi {

    @e_2
    @o("getRequest.aspx")
    fun fetchParkingStatus(@d params: Map<String, String>): z.a.e_2<ParkingOptionResponseHolder>

    @e_2
    @o("getRequest.aspx")
    fun fetchParkingRate(@d params: Map<String, String>): z.a.e_2<BuyResponse>
}
