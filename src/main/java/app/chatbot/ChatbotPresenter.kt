/*
 * Presenter contract for a ChatbotView that adds sending a chat message.
 */
package app.chatbot

import app.profile.request.ProfileParams
import app.ui.base2.ScreenListener

interface ChatbotPresenter : ScreenListener<ChatbotView> {
    fun sendMessage(chatParams: ProfileParams)
}
