/*
 * Screen callbacks the chatbot presenter drives: a loading flag, the reply, or an error.
 */
package app.chatbot

import app.api.model.ChatBotResponseHolder
import app.model.ErrorMessage

interface ChatbotView {
    fun setLoading(isLoading: Boolean)
    fun showResponse(chatBotResponse: ChatBotResponseHolder)
    fun showError(errorMessage: ErrorMessage)
}
