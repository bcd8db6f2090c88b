/*
 * Declares two calls with the same path, map argument and DebitUrlResponseHolder result, and only
 * their names differ.
 */
package parking.request

import app.api.model.DebitUrlResponseHolder
import g0.i0.d
import g0.i0.o

interface QueryApi {

    @g0.i0.e_2
    @o("getRequest.aspx")
    fun queryPrimary(@d params: Map<String, String>):
            z.a.e_2<DebitUrlResponseHolder>

    @g0.i0.e_2
    @o("getRequest.aspx")
    fun querySecondary(@d params: Map<String, String>):
            z.a.e_2<DebitUrlResponseHolder>
}
