/*
 * Sends a string map to getRequest.aspx and expects an ApiResponse back.
 */
package app.cards.request

import app.api.model.ApiResponse
import g0.i0.d
import g0.i0.e_2
import g0.i0.o

interface CardLookupApi {
    @o("getRequest.aspx")
    @e_2
    fun fetchCard(@d params : Map<String, String>): z.a.e_2<ApiResponse>
}
