/*
 * Sends a chatbot request over Retrofit through CardDetailsApi and turns the reply into
 * ChatbotListener calls. sendChatRequest builds a request map, adds a checksum, subscribes a
 * ChatbotObserver to the fetchCardDetails result and returns that observer. The observer holds an
 * ErrorMessage made for this one call, so changes it makes in d touch no other request.
 */
package app.chatbot

import android.content.Context
import app.api.model.ChatBotResponseHolder
import app.cards.request.CardDetailsApi
import app.forms.RequestUtils as Utility
import app.model.ApiError
import app.model.ErrorMessage
import app.profile.request.ProfileParams
import network.client.RetrofitProvider as RetrofitApi
import org.json.JSONException
import java.net.SocketTimeoutException

class ChatbotRemoteInteractor : ChatbotInteractor {

    override fun sendChatRequest(
            context: Context,
            chatRequest: ProfileParams,
            chatbotListener: ChatbotInteractor.ChatbotListener
    ): z.a.k.b {

        val errorMessage = ErrorMessage().apply {
            this.message = ApiError().apply {
                userTitle = "Alerta"
                userMessage = "Por favor, tente novamente!"
            }
        }

        //Create the RETRO call
        val requestHolder = RetrofitApi(context).retrofit.create(CardDetailsApi::class.java)

        // The map from x.b.a.a.a.p is filled with the caller's params. The checksum is then
        // computed over the query built from that map and added last under the checksum key, so it
        // covers every entry except itself.
        val request = x.b.a.a.a.p("ws21").also {
            it.putAll(chatRequest.params)
        }.let {
            val query = Utility.getQuery(it)
            val checksum = Utility.getCheckSumString(query)
            it.put("checksum", checksum)
            it
        }

        val observable = x.b.a.a.a.m(request.let {
            requestHolder.fetchCardDetails(it).subscribeOn(z.a.r.a.b)
        }, "RetrofitApi(context)\n   \u2026dSchedulers.mainThread())")
        val disposable = ChatbotObserver(chatbotListener, errorMessage)
        observable.subscribe(disposable)

        return disposable

    }

    class ChatbotObserver(
            val listener: ChatbotInteractor.ChatbotListener,
            val errorMessage: ErrorMessage
    ) : z.a.o.a<ChatBotResponseHolder>() {
        override fun b(t: ChatBotResponseHolder) {
            // A missing response or error falls back to a new ErrorMessage, whose isError then
            // chooses between onError and onSuccess.
            val response = t.response?.error
                    ?: ErrorMessage()
            if (response.isError)
                listener.onError(response)
            else
                listener.onSuccess(t)

        }

        override fun d(e: Throwable) {
            x.b.a.a.a.C(e, "expection", "Error ", e, "GarnoRoModel")
            when (e) {
                is RuntimeException, is SocketTimeoutException, is g0.j, is IllegalStateException, is JSONException, is x.e.d.v -> {
                    errorMessage.message.userMessage = "Por favor, tente novamente!"
                }
            }
            // Every throwable ends here with the prebuilt message. The listed types have
            // userMessage set to the same retry text it was built with, so each failure reports
            // that text.
            listener.onError(errorMessage)
        }

        override fun a() {
        }
    }
}
