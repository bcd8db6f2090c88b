/*
 * Declares one getRequest.aspx call that takes a string map and returns PaymentResponse.
 */
package parking.request

import app.api.model.PaymentResponse
import g0.i0.d
import g0.i0.o

interface ListApi {

    @g0.i0.e_2
    @o("getRequest.aspx")
    fun fetchList(@d params: Map<String, String>):
            z.a.e_2<PaymentResponse>
}
