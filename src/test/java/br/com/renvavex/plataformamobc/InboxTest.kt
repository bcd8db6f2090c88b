/*
 * Robolectric tests for the message inbox and the push-message dialog. Each test adds actionable
 * messages to the stub gateway's inbox with addMessage, opens the inbox with openInbox, taps a row
 * by its text with tapMessage, and checks where the message's actionRedirect type leads. Messages
 * are added before openInbox, so they are in the inbox when the screen opens. Results are read
 * from the started activity, the intent handed to the system, fragments found by tag, and the app
 * preferences read through preferences(). The last test instead starts SplashActivity with
 * push-message extras and follows the dialog it shows.
 */
package br.com.renvavex.plataformamobc

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.menu.MenuFragment
import app.prefs.AppPreferences
import app.ui.inbox.NotificationTabsFragment
import app.ui.dialog.PopupDialog
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.main.MainActivity
import br.com.renvavex.plataformamobc.ui.activities.message.MessageActivity
import br.com.renvavex.plataformamobc.ui.activities.problems.ProblemsActivity
import br.com.renvavex.plataformamobc.ui.activities.splash.SplashActivity
import br.com.renvavex.plataformamobc.ui.activities.video.VideoActivity
import br.com.renvavex.plataformamobc.ui.activities.webview.BrowserActivity
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.exoplayer2.ui.PlayerView
import gateway.stub.GatewayState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InboxTest {

    @Test
    fun messagesFromTheOptionsGridListTheInboxAndAWebMessageOpensItsPage(): Unit = AppHost().use { host ->
        host.gateway.state.addMessage("Perguntas frequentes", "WEB", "${host.gateway.url}page/faq")
        val inbox = host.openInbox()
        val texts = AppHost.visibleTexts(inbox.window.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("Notificações", "Sua conta está pronta para uso.")))

        // The row text is the title followed by the suffix that addMessage appends.
        inbox.tapMessage("Perguntas frequentes: toque para abrir")
        val browser = host.runUntilScreen(BrowserActivity::class.java)
        // lastLoadedUrl is recorded by the WebView shadow, so the check covers what the screen
        // asked to load, not a fetched page.
        assertEquals("${host.gateway.url}page/faq", shadowOf(browser.webView).lastLoadedUrl)
        assertEquals("Perguntas frequentes", browser.findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun uriPopupAndProblemMessagesGoToTheOsThePopupAndTheProblemReport(): Unit = AppHost().use { host ->
        val url = host.gateway.url
        host.gateway.state.addMessage("Ligue para nós", "URI", "tel:08000001234")
        host.gateway.state.addMessage("Promoção", "POPUP", "${url}img/promo.png")
        host.gateway.state.addMessage("Reporte um problema", "REPORT_PROBLEM", "")
        val inbox = host.openInbox()
        // The application shadow records every startActivity call, so the URI redirect is checked
        // as the intent handed to the system.
        val app = shadowOf(RuntimeEnvironment.getApplication())

        inbox.tapMessage("Ligue para nós: toque para abrir")
        // peekNextStartedActivity leaves the intent queued, so only this tap's intent is
        // inspected.
        val os = app.peekNextStartedActivity()
        assertEquals(Intent.ACTION_VIEW, os.action)
        assertEquals("tel:08000001234", os.dataString)

        inbox.tapMessage("Promoção: toque para abrir")
        assertTrue(host.runUntil { (inbox.supportFragmentManager.findFragmentByTag("popup") as? PopupDialog)?.dialog?.isShowing == true })
        // While the popup is open, its image URL is kept in the app preferences; closing it resets
        // that stored URL, as checked after bt_close.
        assertEquals("${url}img/promo.png", host.preferences().popUp?.url)
        val popup = inbox.supportFragmentManager.findFragmentByTag("popup") as PopupDialog
        popup.requireView().findViewById<View>(R.id.bt_close).performClick()
        // dialog becomes null once the DialogFragment is dismissed, so either state counts as
        // closed.
        assertTrue(host.runUntil { popup.dialog == null || !popup.dialog!!.isShowing })
        assertEquals("", host.preferences().popUp?.url)

        inbox.tapMessage("Reporte um problema: toque para abrir")
        host.runUntilScreen(ProblemsActivity::class.java)
    }

    @Test
    fun aVideoMessagePlaysTheVideoTheGatewayServes(): Unit = AppHost().use { host ->
        val video = "${host.gateway.url}video/tutorial.mp4"
        host.gateway.state.addMessage("Como usar a bicicleta", "VIDEO", video)
        host.openInbox().tapMessage("Como usar a bicicleta: toque para abrir")
        val screen = host.runUntilScreen(VideoActivity::class.java)
        // player!! fails if the screen never attached a player to its PlayerView.
        val player = screen.findViewById<PlayerView>(R.id.exoplayer).player!!
        assertEquals(Uri.parse(video), player.currentMediaItem!!.playbackProperties!!.uri)
        assertTrue(player.playWhenReady)
        // The stub's streamed record only fills when the file is requested, which shows the player
        // fetched the video rather than only holding its URI.
        assertTrue(host.runUntil { host.gateway.state.streamed.contains("tutorial.mp4") })
    }

    @Test
    fun messagesOfAnUnknownTypeOrWithoutActionStayOnTheInbox(): Unit = AppHost().use { host ->
        host.gateway.state.addMessage("Jogue conosco", "GAME", "${host.gateway.url}page/site")
        val inbox = host.openInbox()
        inbox.tapMessage("Jogue conosco: toque para abrir")
        inbox.tapMessage("Sua conta está pronta para uso.")
        // Neither tap may have started anything, whether a system intent or an app screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity())
        // A two-second wait with a condition that is never true gives any delayed navigation time
        // to happen before the inbox is checked as current.
        host.runUntil(seconds = 2) { false }
        assertTrue(host.current is MessageActivity)
        assertTrue(inbox.supportFragmentManager.fragments.none { it is PopupDialog })
    }

    @Test
    fun theNotificationTabsShowTheInboxUnderAvisosAndAnEmptyInboxSaysSo(): Unit = AppHost().use { host ->
        host.gateway.state.tokens.getValue("tok-ana-1001").inbox.clear()
        host.storeLogin("tok-ana-1001")
        host.launch()
        val main = host.runUntilScreen(MainActivity::class.java)
        main.clickNavigationItem(R.id.nav_renvavex)
        lateinit var menu: MenuFragment
        assertTrue(host.runUntil { (main.supportFragmentManager.findFragmentByTag("RenvavexFragment") as? MenuFragment)?.also { menu = it }?.view != null })
        // Menu id 4 is hidden in every flavor: its entry is dispatched as the menu would dispatch it.
        menu.onItemClick(menu.requireView(), menu.menuItems[4])
        lateinit var tabs: NotificationTabsFragment
        // The wait ends only once the empty-inbox view is actually shown, and it captures the tabs
        // fragment along the way.
        assertTrue(host.runUntil {
            (main.supportFragmentManager.findFragmentByTag("TabNotificationFragment") as? NotificationTabsFragment)
                ?.also { tabs = it }?.view?.findViewById<View>(R.id.cl_without_inbox)?.isShown == true
        })
        val texts = AppHost.visibleTexts(tabs.requireView())
        assertTrue(texts.toString(), texts.containsAll(listOf("Avisos", "Nenhuma mensagem")))
    }

    @Test
    fun anAppOpenedWithAPushMessageShowsItAndItsButtonFollowsIt(): Unit = AppHost().use { host ->
        host.storeLogin("tok-ana-1001")
        // The data of a push message, as the platform hands it to the launcher screen (all strings).
        val intent = Intent(RuntimeEnvironment.getApplication(), SplashActivity::class.java)
            .putExtra("title", "Novidade").putExtra("text", "Veja as perguntas frequentes.")
            .putExtra("action", "true").putExtra("actionRedirect", "WEB").putExtra("url", "${host.gateway.url}page/faq")
        // setup() creates, starts and resumes the activity; window focus is given only afterwards,
        // matching the order on a device.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().windowFocusChanged(true)
        // As on a device, the first onResume comes before the window has focus: the dialog is shown when the
        // screen comes back with focus.
        assertTrue(host.latestDialog?.isShowing != true)
        // Pausing and then resuming while focus is already held is the step that shows the push
        // dialog.
        splash.pause().resume()
        val dialog = host.latestDialog!!
        assertTrue(dialog.isShowing)
        val texts = AppHost.visibleTexts(dialog.window!!.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("Novidade", "Veja as perguntas frequentes.")))
        (dialog as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        val browser = host.runUntilScreen(BrowserActivity::class.java)
        assertEquals("${host.gateway.url}page/faq", shadowOf(browser.webView).lastLoadedUrl)
    }

    companion object {
        /** An actionable message in Ana's inbox, as the backend would send it with ws4. */
        fun GatewayState.addMessage(title: String, redirect: String, url: String) {
            // Appends to the inbox of the stub account; getValue throws if that token is missing
            // from the state. inboxMessage builds the base JSON with the title and the row text
            // that tapMessage matches. action, actionRedirect and url are then added as JSON
            // properties, and these are the values the tap in the app reads.
            tokens.getValue("tok-ana-1001").inbox += inboxMessage(title, "$title: toque para abrir").apply {
                addProperty("action", true)
                addProperty("actionRedirect", redirect)
                addProperty("url", url)
            }
        }

        /** Start with Ana's stored login, then the options grid's Messages entry. */
        fun AppHost.openInbox(): MessageActivity {
            // Opening the inbox uses the same stored-login launch as the other tests, then the
            // options grid.
            storeLogin("tok-ana-1001")
            launch()
            val main = runUntilScreen(MainActivity::class.java)
            main.clickNavigationItem(R.id.nav_option)
            lateinit var cell: View
            // The Notificações cell is searched for by its title until it appears; if it never
            // does, check fails with the given message.
            check(runUntil { main.optionCell("Notificações")?.also { cell = it } != null }) { "no Messages option" }
            cell.performClick()
            return runUntilScreen(MessageActivity::class.java)
        }

        private fun MainActivity.optionCell(title: String): View? {
            // Returns null while the options fragment or its view is not there yet, so a
            // surrounding runUntil can retry.
            val grid = supportFragmentManager.findFragmentByTag("OptionFragment")?.view?.findViewById<RecyclerView>(R.id.rv_list)
                ?: return null
            // Only the grid's attached child views are searched, so an option that is not laid out
            // is not found.
            return (0 until grid.childCount).map { grid.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.tv_title).text.toString() == title }
                ?.findViewById(R.id.cl_option)
        }

        /**
         * Reads the same named preferences file through AppPreferences, so the test sees values
         * the app stored.
         */
        fun AppHost.preferences() = AppPreferences(RuntimeEnvironment.getApplication(), "renvavex_pref")

        fun MessageActivity.tapMessage(text: String) {
            val list = findViewById<RecyclerView>(R.id.rv_list)
            // The row's left text must match exactly, and only rows that are currently laid out
            // are searched; first() throws if none matches.
            val row = (0 until list.childCount).map { list.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.tv_message_left).text.toString() == text }
            row.findViewById<View>(R.id.cl_inbox_message).performClick()
        }
    }
}
