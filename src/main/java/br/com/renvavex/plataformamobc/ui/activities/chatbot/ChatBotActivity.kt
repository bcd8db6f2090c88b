/*
 * Runs a chat screen in which each typed message is appended to a list, sent to a chatbot
 * presenter, and followed by any reply the presenter hands back through showResponse. The click
 * listener and showResponse both write into the adapter's message list and scroll the RecyclerView
 * to its last item, so the user's message and the bot's reply share one list in arrival order.
 * Preferences from the app component supply the user, device and token values that go with each
 * request.
 */
package br.com.renvavex.plataformamobc.ui.activities.chatbot

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.renvavex.mobfacil.R
import app.api.model.ChatBotResponseHolder
import app.chatbot.ChatbotPresenter
import app.chatbot.ChatbotPresenterImpl
import app.chatbot.ChatbotRemoteInteractor
import app.chatbot.ChatbotView
import app.contracts.AppComponent
import app.maps.listener.ItemListener
import app.model.ChatMessage
import app.model.ErrorMessage
import app.models.AppModule
import app.prefs.AppPreferences
import app.profile.request.ProfileParams
import app.ui.adapters.ChatAdapter
import app.ui.base2.BaseActivity

class ChatBotActivity : BaseActivity(), ChatbotView, ItemListener<ChatMessage> {


    /**
     * Assigned only after the send listener is registered, but that listener runs on a click after
     * onCreate returns, so the adapter is set by then.
     */
    lateinit var adapter : ChatAdapter

    lateinit var presenter: ChatbotPresenter

    lateinit var appPreferenceHelper: AppPreferences

    val messages = ArrayList<ChatMessage>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val comp = AppComponent.builder()
            .appModule(AppModule(this))
            .build()
        appPreferenceHelper = comp.appPreferences()
        presenter = ChatbotPresenterImpl()
        presenter = ChatbotPresenterImpl(ChatbotRemoteInteractor())
        setContentView(R.layout.activity_chat_bot)
        // Both calls hand this activity to the presenter, and they run before any message can be
        // sent.
        presenter.onSuccess(this)
        presenter.onError(this)
        val rvChat = findViewById<RecyclerView>(R.id.rv_chat)

        findViewById<AppCompatImageButton>(R.id.bt_enviar).setOnClickListener {

            var edtMessage = findViewById<AppCompatEditText>(R.id.edt_message)
            val sendMsg = edtMessage.text.toString()
            // The fourth argument sits in the isChatBot position, as the named call in
            // showResponse shows, so false marks this as the user's own message.
            val message = ChatMessage(
                data ="12:40", message = sendMsg,messageId = 1,
                false, 0)

            // The message is shown before the request is sent, so the user's text appears even if
            // no reply comes back.
            adapter.messages.add(message)

            adapter.notifyDataSetChanged()

            val userInformation = appPreferenceHelper.getUser()


            // With no stored user, or a user without a global id, an empty id is sent rather than
            // null.
            val user = userInformation?.globalId ?: ""

            // The user token is sent when one is stored; an empty stored token falls back to the
            // access token.
            val profile = ProfileParams(

                mapOf(
                    "usertext" to sendMsg,
                    "imei" to appPreferenceHelper.getImei(),
                    "userToken" to if (appPreferenceHelper.getUserToken() == "") appPreferenceHelper.getAccessToken() else appPreferenceHelper.getUserToken(),
                    "globalid" to user
                )
            )


           // The input is cleared only after its text has been read into sendMsg and the request
           // map.
           findViewById<AppCompatEditText>(R.id.edt_message).setText("")

            // The list is scrolled to the last index, so the newest message is kept in view.
            rvChat.scrollToPosition(adapter.itemCount - 1)
            presenter.sendMessage(profile)




        }

        adapter = ChatAdapter(messages = messages, listener = this, context = this)
        rvChat.adapter = adapter


        val back = findViewById<ImageButton>(R.id.iv_back)

        back.setOnClickListener {
            finish()
        }

        rvChat.itemAnimator = DefaultItemAnimator()
        rvChat.setHasFixedSize(true)

       val layout =  LinearLayoutManager(this)
        // The list fills from the bottom, so a short conversation sits next to the input instead
        // of at the top.
        layout.stackFromEnd = true

        rvChat.layoutManager = layout


    }

    /**
     * Builds a bot-side message only when both the response and its message text are non-null;
     * otherwise nothing is added, but the list is still scrolled to its end.
     */
    override fun showResponse(chatBotResponse: ChatBotResponseHolder) {


       val msg = chatBotResponse.response?.message?.let{ ChatMessage(
            data = "12:40",
            message = it,
            messageId = 1,
            isChatBot = true,
            0)}

        if(msg != null) {
            adapter.messages.add(msg)
            adapter.notifyDataSetChanged()
        }

        val rvChat = findViewById<RecyclerView>(R.id.rv_chat)
        rvChat.scrollToPosition(adapter.itemCount - 1)
    }

    override fun showError(error: ErrorMessage) {

    }

    override fun setLoading(loading: Boolean) {

    }


    override fun onItemClick(view: View, element: ChatMessage) {

    }

    override fun onItemLongClick(view: View, element: ChatMessage) {

    }
}
