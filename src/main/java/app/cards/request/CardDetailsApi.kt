/*
 * One call to getRequest.aspx sending a string map and expecting ChatBotResponseHolder.
 */
package app.cards.request

import app.api.model.ChatBotResponseHolder
import g0.i0.d
import g0.i0.e_2
import g0.i0.o

interface CardDetailsApi {

    @o("getRequest.aspx")
    @e_2
    fun fetchCardDetails(@d params: Map<String, String>): z.a.e_2<ChatBotResponseHolder>
}
