/*
 * Drives ChatBotActivity through its message field and send button, and reads the conversation
 * back from the chat list. Each sent message adds one bubble, and each answer from the gateway
 * adds another, so counts of 2 and 4 mark one and two answered exchanges.
 */
package br.com.renvavex.plataformamobc

import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.chatbot.ChatBotActivity
import br.com.renvavex.plataformamobc.ui.activities.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The chat bot: its menu entry (id 5) is hidden in every flavor, so the host starts its screen. */
@RunWith(RobolectricTestRunner::class)
class ChatBotTest {

    private fun ChatBotActivity.send(text: String) {
        findViewById<EditText>(R.id.edt_message).setText(text)
        findViewById<android.view.View>(R.id.bt_enviar).performClick()
    }

    private fun ChatBotActivity.bubbles() = AppHost.visibleTexts(findViewById<RecyclerView>(R.id.rv_chat))

    /**
     * Reaches the main screen with a stored token first, so the chat runs with a logged-in account
     * before its screen is started directly.
     */
    private fun AppHost.openChat(): ChatBotActivity {
        storeLogin("tok-ana-1001")
        launch()
        runUntilScreen(MainActivity::class.java)
        return start(ChatBotActivity::class.java)
    }

    @Test
    fun theBotAnswersEachMessageFromWhatItSays(): Unit = AppHost().use { host ->
        val chat = host.openChat()
        chat.send("Oi")
        assertTrue(host.runUntil { chat.bubbles().size == 2 })
        chat.send("Qual é o meu saldo?")
        // The wait is for the count, since the answer arrives only after the gateway call returns.
        assertTrue(host.runUntil { chat.bubbles().size == 4 })
        assertEquals(listOf("Oi", "Olá, Ana! Como posso ajudar?", "Qual é o meu saldo?",
            "Seu saldo atual é R$ 25,00. Para comprar créditos, use o menu Comprar créditos."), chat.bubbles())
        // The field is emptied after each send.
        assertEquals("", chat.findViewById<EditText>(R.id.edt_message).text.toString())
    }

    @Test
    fun aRefusedMessageGetsNoAnswer(): Unit = AppHost().use { host ->
        val chat = host.openChat()
        // With no sessions left, the gateway refuses the message.
        host.gateway.state.sessions.clear()
        chat.send("Oi")
        // The condition never holds, so the looper runs the full 3 seconds and any late answer
        // would have arrived before the check.
        host.runUntil(seconds = 3) { false }
        // The user's own bubble is still shown even though no answer came.
        assertEquals(listOf("Oi"), chat.bubbles())
    }
}
