/*
 * Contract for sending a chatbot request built from ProfileParams; the result comes back through
 * ChatbotListener, and the call itself returns a z.a.k.b.
 */
package app.chatbot

import android.content.Context
import app.api.model.ChatBotResponseHolder
import app.model.ErrorMessage
import app.profile.request.ProfileParams

interface ChatbotInteractor {

    fun sendChatRequest(context: Context, chatRequest: ProfileParams, chatbotListener: ChatbotListener): z.a.k.b

    interface ChatbotListener {
        fun onError(strError: ErrorMessage)
        fun onSuccess(chatBotResponse: ChatBotResponseHolder)
    }
}
