/*
 * Declares eight account calls that each take a map of string parameters and carry the same
 * annotations and the same "getRequest.aspx" path. They differ only in method name and declared
 * response type. Callers build the map, for example from a request class's map property.
 */
package app.network.payload

import app.api.model.LoginResponseHolder
import app.api.model.NewPasswordResponseHolder
import app.api.model.PaymentResponse
import app.api.model.TermsResponse
import g0.i0.d
import g0.i0.e_2
import g0.i0.o

interface AccountApi {

    @e_2
    @o("getRequest.aspx")
    fun postUserRequest(@d params: Map<String, String>): z.a.e_2<LoginResponseHolder>

    @e_2
    @o("getRequest.aspx")
    fun postValidateRequest(@d params: Map<String, String>): z.a.e_2<TermsResponse>

    @e_2
    @o("getRequest.aspx")
    fun postAccountRequest(@d params: Map<String, String>): z.a.e_2<LoginResponseHolder>

    @e_2
    @o("getRequest.aspx")
    fun postDetailsRequest(@d params: Map<String, String>): z.a.e_2<PaymentResponse>

    @e_2
    @o("getRequest.aspx")
    fun postUpdateRequest(@d params: Map<String, String>): z.a.e_2<LoginResponseHolder>

    @e_2
    @o("getRequest.aspx")
    fun postLookupRequest(@d params: Map<String, String>): z.a.e_2<LoginResponseHolder>

    @e_2
    @o("getRequest.aspx")
    fun postEmailValidation(@d params: Map<String, String>): z.a.e_2<TermsResponse>

    /**
     * Only this call is declared to return NewPasswordResponseHolder. The others return
     * LoginResponseHolder, TermsResponse or PaymentResponse.
     */
    @e_2
    @o("getRequest.aspx")
    fun postStatusRequest(@d params: Map<String, String>): z.a.e_2<NewPasswordResponseHolder>

}
