/*
 * Two calls share the getRequest.aspx path, argument type and response type, so only the map
 * contents tell them apart.
 */
package app.cards.operation

import app.api.model.CreditCardResponseHolder
import g0.i0.d
import g0.i0.e_2
import g0.i0.o

interface CardOperationApi {

    @o("getRequest.aspx")
    @e_2
    fun requestCardOperation(@d params: Map<String, String>): z.a.e_2<CreditCardResponseHolder>

    @o("getRequest.aspx")
    @e_2
    fun requestCardStatus(@d params: Map<String, String>): z.a.e_2<CreditCardResponseHolder>
}
