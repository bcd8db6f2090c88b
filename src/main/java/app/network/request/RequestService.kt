package app.network.request

import app.api.model.InfoResponseHolder
import g0.i0.d
import g0.i0.e_2
import g0.i0.o

interface RequestService {

    // Form-encoded request sending every entry of params as a field
    @e_2
    @o("getRequest.aspx")
    fun requestData(@d params: Map<String, String>): z.a.e_2<InfoResponseHolder>

}
