/*
 * Drives the about pages and the in-app browser through AppHost under Robolectric and checks what
 * they show and which intents they hand on. Each test opens the main screen from a stored login
 * token. It reaches a page either through the menu list or by adding the fragment directly, taps
 * its controls, and reads the next started activity from the application shadow. The browser tests
 * feed the shadow WebView its history entries and client callbacks by hand, then check the back
 * and forward buttons, bookmarks, file uploads and the script bridge. Every test wraps the host in
 * use so the gateway server stops afterwards.
 */
package br.com.renvavex.plataformamobc

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.about.AboutAppFragment
import app.about.AboutFragment
import app.prefs.AppPreferences
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.main.MainActivity
import br.com.renvavex.plataformamobc.ui.activities.webview.BrowserActivity
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AboutBrowserTest {

    /**
     * The application shadow records every activity intent the app starts; nextStartedActivity
     * removes and returns the oldest, so each read consumes one intent and a second read sees the
     * next.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    /**
     * With a token already stored, SplashActivity routes to MainActivity without the introduction
     * or login screens, as AppHost.anaOnMain does for a kept login.
     */
    private fun AppHost.openMain(): MainActivity {
        storeLogin("tok-ana-1001")
        launch()
        return runUntilScreen(MainActivity::class.java)
    }

    /** The menu tab's "Sobre" entry. */
    private fun AppHost.openAbout(): AboutFragment {
        val main = openMain()
        main.clickNavigationItem(R.id.nav_renvavex)
        lateinit var row: View
        // Polls through runUntil because the menu fragment and its list are attached only after
        // the looper runs; each pass searches just the rows the RecyclerView has currently bound.
        check(runUntil {
            val list = main.supportFragmentManager.findFragmentByTag("RenvavexFragment")?.view?.findViewById<RecyclerView>(R.id.rv_list)
            val found = list?.let { (0 until it.childCount).map { i -> it.getChildAt(i) } }
                ?.firstOrNull { it.findViewById<TextView>(R.id.tv_title).text.toString() == "Sobre" }
            // row is lateinit and set only inside the lambda; check throws "no Sobre entry" if the
            // default 20 seconds pass without a match, so row is never read unset.
            found?.also { row = it }
            // The list is short on this screen: the user scrolls down to the entry.
            if (found == null) list?.scrollBy(0, list.height)
            found != null
        }) { "no Sobre entry" }
        // The about fragment is then looked up by type among all fragments, not by a tag.
        row.findViewById<View>(R.id.cl_option).performClick()
        lateinit var about: AboutFragment
        // The also runs before the view test, so about is assigned whenever the condition holds,
        // and check fails if no AboutFragment gets a view in time.
        check(runUntil { main.supportFragmentManager.fragments.filterIsInstance<AboutFragment>().firstOrNull()?.also { about = it }?.view != null })
        return about
    }

    /** Taps [id] and returns the intent the app hands to the OS. */
    private fun Fragment.tapForOs(id: Int): Intent {
        requireView().findViewById<View>(id).performClick()
        return app.nextStartedActivity
    }

    /**
     * Shared by both about pages, which must show the same contacts and open the same targets.
     */
    private fun assertContactsAndLinks(host: AppHost, page: Fragment) {
        // Every expected link joins this URL directly to a path such as page/site, so the pages
        // must build their links on the same base the host gave the app through the gateway.url
        // property.
        val base = host.gateway.url
        // visibleTexts skips hidden views and blank texts, so contacts present in the layout but
        // not shown do not count.
        val texts = AppHost.visibleTexts(page.requireView())
        // The collected texts are the failure message, so a mismatch prints what the page really
        // showed.
        assertTrue(texts.toString(), texts.containsAll(listOf("contato@mobfacil.example", "08000001234", "${base}page/site", "Fale conosco")))
        assertTrue(texts.toString(), texts.contains("Versão 1.0"))

        // The phone button must open the dialer with a tel: URI, not place a call.
        val dial = page.tapForOs(R.id.btn_phone)
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:08000001234", dial.dataString)

        // The email button starts a chooser; the actual send intent travels inside its
        // EXTRA_INTENT, hence the unwrap before the checks.
        val chooser = page.tapForOs(R.id.btn_email)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals("message/rfc822", mail.type)
        assertEquals(listOf("contato@mobfacil.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())

        // Each pair is a view id and the path its tap must open: every link goes to the app's own
        // BrowserActivity with the full URL in the "url" extra, not to an outside browser.
        for ((id, url) in listOf(R.id.tv_url to "page/site", R.id.btn_facebook to "page/facebook", R.id.btn_twitter to "page/twitter",
            R.id.tv_term to "page/termos", R.id.btn_contact_us to "page/contato")) {
            val browser = page.tapForOs(id)
            assertEquals(BrowserActivity::class.java.name, browser.component!!.className)
            assertEquals(base + url, browser.getStringExtra("url"))
        }
    }

    @Test
    fun aboutFromTheMenuShowsTheContactsAndOpensEach(): Unit = AppHost().use { host ->
        assertContactsAndLinks(host, host.openAbout())
    }

    /**
     * Opens the page from AboutAppFragment rather than from the menu, and runs the same checks.
     */
    @Test
    fun aboutTheAppShowsTheSameContactsAndOpensEach(): Unit = AppHost().use { host ->
        // Options id 15 is not shown in this flavor: the page is added the way the options grid adds it.
        val main = host.openMain()
        val page = AboutAppFragment()
        main.supportFragmentManager.beginTransaction().add(R.id.content, page).commit()
        // The fragment's view exists only after the commit runs on the looper.
        assertTrue(host.runUntil { page.view != null })
        assertContactsAndLinks(host, page)
    }

    @Test
    fun theBrowserFollowsLinksBackAndForwardAndKeepsBookmarks(): Unit = AppHost().use { host ->
        val base = host.gateway.url
        host.openAbout().requireView().findViewById<View>(R.id.btn_contact_us).performClick()
        // AppHost follows the intent the tap started, so the browser becomes the current screen.
        val browser = host.runUntilScreen(BrowserActivity::class.java)
        val web = shadowOf(browser.webView)
        // The first load is the URL from the tapped button's intent extra.
        assertEquals("${base}page/contato", web.lastLoadedUrl)
        // The platform's WebView: each page it loads goes into its history and reaches the client.
        web.pushEntryToHistory("${base}page/contato")
        // Runs the WebViewClient's page-load callbacks. With a single history entry, back stays
        // disabled.
        web.performSuccessfulPageLoadClientCallbacks()
        val back = browser.findViewById<ImageView>(R.id.action_back)
        val forward = browser.findViewById<ImageView>(R.id.action_forward)
        assertFalse(back.isEnabled)

        // A link to another page of the site loads in place; one with another scheme goes to the OS.
        assertFalse(browser.webView!!.webViewClient.shouldOverrideUrlLoading(browser.webView, "${base}page/faq"))
        web.pushEntryToHistory("${base}page/faq")
        browser.webView!!.loadUrl("${base}page/faq")
        // The buttons are updated only after the looper runs, so the test waits for back rather
        // than reading it at once.
        assertTrue(host.runUntil { back.isEnabled })
        assertFalse(forward.isEnabled)
        // true means the client takes the mailto link away from the WebView, and the app starts an
        // activity with that URI, read on the next line.
        assertTrue(browser.webView!!.webViewClient.shouldOverrideUrlLoading(browser.webView, "mailto:contato@mobfacil.example"))
        assertEquals("mailto:contato@mobfacil.example", app.nextStartedActivity.dataString)

        // Back returns to the contact page, which gives forward a page to go to.
        back.performClick()
        assertEquals("${base}page/contato", browser.webView!!.url)
        assertTrue(forward.isEnabled)
        forward.performClick()
        assertEquals("${base}page/faq", browser.webView!!.url)

        // Bookmarks live in the "androidhive" preferences file, keyed by page URL.
        val bookmarks = browser.getSharedPreferences("androidhive", Context.MODE_PRIVATE)
        browser.findViewById<View>(R.id.action_bookmark).performClick()
        assertTrue(bookmarks.getBoolean("${base}page/faq", false))
        browser.findViewById<View>(R.id.action_bookmark).performClick()
        // The second tap toggles the bookmark off. Reading with a default of true shows the key
        // now holds false rather than true.
        assertFalse(bookmarks.getBoolean("${base}page/faq", true))
    }

    @Test
    fun anUploadFieldTakesThePickedFile(): Unit = AppHost().use { host ->
        host.openMain()
        // Starts the browser directly with a url extra, without going through an about page.
        val browser = host.start(BrowserActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), BrowserActivity::class.java).putExtra("url", "${host.gateway.url}page/contato"))
        var picked: Array<Uri>? = null
        // The callback stores whatever URI array the chrome client hands back, and the hand-built
        // params ask for one image file.
        browser.webView!!.webChromeClient!!.onShowFileChooser(browser.webView!!, ValueCallback { picked = it }, object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
        })
        // The app wraps the GET_CONTENT request in a chooser and starts it for a result.
        val chooser = shadowOf(browser).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        // Delivers RESULT_OK with one content URI to the browser's onActivityResult, which must
        // pass it on to the saved callback as a one-element array.
        shadowOf(browser).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/7")))
        assertEquals(listOf(Uri.parse("content://media/external/images/7")), picked!!.toList())
    }

    @Test
    fun thePagesBridgeReloadsTheAccountAndClosesThePageAsPaid(): Unit = AppHost().use { host ->
        host.openMain()
        val browser = host.start(BrowserActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), BrowserActivity::class.java).putExtra("url", "${host.gateway.url}page/boleto"))
        // Meanwhile the backend has news for the account; the page's script calls the bridge off the main thread.
        host.gateway.state.tokens.getValue("tok-ana-1001").inbox += host.gateway.state.inboxMessage("Pagamento", "Pagamento recebido.")
        // The object the page registered under the script name "Android".
        val bridge = shadowOf(browser.webView).getJavascriptInterface("Android")
        // Reflection calls showToast without depending on the interface's class. Running it on a
        // new thread and joining mirrors a page script calling from outside the main thread, so
        // the app must move its UI work to the main looper.
        Thread { bridge.javaClass.getMethod("showToast", String::class.java).apply { isAccessible = true }.invoke(bridge, "Pagamento aprovado.") }.apply { start(); join() }

        // The dialog appears only once the main looper runs.
        assertTrue(host.runUntil { host.latestDialog?.isShowing == true })
        val texts = AppHost.visibleTexts(host.latestDialog!!.window!!.decorView)
        assertTrue(texts.toString(), texts.contains("Pagamento aprovado."))
        // The message added to the gateway above must now be in the inbox the app stored, which
        // shows the bridge reloaded the account.
        val inbox = AppPreferences(RuntimeEnvironment.getApplication(), "renvavex_pref").inboxMessages!!
        assertTrue(inbox.any { it.message == "Pagamento recebido." })
        (host.latestDialog as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        // The dialog's positive button ends the browser with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(browser).resultCode)
        assertTrue(browser.isFinishing)
    }
}
