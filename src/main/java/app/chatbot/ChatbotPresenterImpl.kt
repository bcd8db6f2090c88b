/*
 * Presenter that forwards messages to a ChatbotInteractor and passes each result to the stored
 * ChatbotView, clearing loading before showing it. The view arrives through onSuccess(ChatbotView)
 * and the context through onError(Context). Both, and the interactor, must be set before
 * sendMessage or any callback runs, or the lateinit access throws.
 */
package app.chatbot

import android.content.Context
import app.api.model.ChatBotResponseHolder
import app.model.ErrorMessage
import app.profile.request.ProfileParams

class ChatbotPresenterImpl : ChatbotPresenter, ChatbotInteractor.ChatbotListener {

    lateinit var interactor: ChatbotInteractor

    constructor(chatbotInteractor: ChatbotInteractor) {
        this.interactor = chatbotInteractor
    }

    /**
     * Leaves interactor unset, so it must be assigned before sendMessage is called.
     */
    constructor()

    @JvmField val disposables = z.a.k.a()
    lateinit var view: ChatbotView
    lateinit var context: Context

    override fun onSuccess(view: ChatbotView) {
        this.view = view
    }

    override fun sendMessage(chatParams: ProfileParams) {
        disposables.c(interactor.sendChatRequest(context, chatParams, this@ChatbotPresenterImpl))
    }

    override fun onError(strError: ErrorMessage) {
        view.setLoading(false)
        view.showError(strError)
    }

    override fun onSuccess(chatBotResponse: ChatBotResponseHolder) {
        view.setLoading(false)
        view.showResponse(chatBotResponse)
    }

    override fun onError(context: Context) {
        this.context = context
    }
}
