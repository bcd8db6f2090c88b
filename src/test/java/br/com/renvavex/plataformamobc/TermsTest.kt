/*
 * Checks the terms dialog that an account with pending terms meets, both after a password login
 * and at a start with a stored token. terms waits until the current activity's fragment manager
 * holds a showing TermsDialogFragment under its class-name tag. Accepting clears the flag on the
 * gateway's account and opens the main screen. Following the reading link opens the terms page in
 * BrowserActivity. Refusing finishes the splash while the flag stays set.
 */
package br.com.renvavex.plataformamobc

import android.widget.EditText
import android.widget.TextView
import app.prefs.AppPreferences
import br.com.renvavex.plataformamobc.ui.activities.webview.BrowserActivity
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import androidx.appcompat.app.AppCompatActivity
import app.ui.dialog.TermsDialogFragment
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.introduction.IntroductionActivity
import br.com.renvavex.plataformamobc.ui.activities.login.LoginActivity
import br.com.renvavex.plataformamobc.ui.activities.main.MainActivity
import br.com.renvavex.plataformamobc.ui.activities.splash.SplashActivity
import com.google.android.material.button.MaterialButton
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TermsTest {

    private fun terms(host: AppHost): TermsDialogFragment {
        var dialog: TermsDialogFragment? = null
        // The fragment is looked up again on each check, because the current activity can change
        // while waiting and the dialog may not be added yet.
        assertTrue(host.runUntil {
            dialog = (host.current as AppCompatActivity).supportFragmentManager
                .findFragmentByTag(TermsDialogFragment::class.java.name) as TermsDialogFragment?
            dialog?.dialog?.isShowing == true
        })
        return dialog!!
    }

    @Test
    fun acceptingTheNewTermsAfterLoginClearsThemAndOpensMain() = AppHost().use { host ->
        host.launch()
        host.runUntilScreen(IntroductionActivity::class.java).findViewById<MaterialButton>(R.id.btn_login).performClick()
        val login = host.runUntilScreen(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.tiedit_telefone).setText("11988880000")
        login.findViewById<EditText>(R.id.tie_senha).setText("senha123")
        login.findViewById<MaterialButton>(R.id.bt_login).performClick()
        val dialog = terms(host)
        val texts = AppHost.visibleTexts(dialog.requireView())
        assertTrue(texts.toString(), texts.containsAll(listOf("Termos de uso", "Aceitar", "Recusar")))
        // The account with global id 1002, which the entered phone and password sign into. Its
        // pendingTerms flag is what the dialog's accept clears.
        val bruno = host.gateway.state.accounts.first { it.globalId == "1002" }
        assertTrue(bruno.pendingTerms)
        dialog.requireView().findViewById<MaterialButton>(R.id.btn_accepted).performClick()
        host.runUntilScreen(MainActivity::class.java)
        assertFalse(bruno.pendingTerms)
        // "Stay connected" was left off: the token is kept as the access token only.
        val prefs = AppPreferences(RuntimeEnvironment.getApplication(), "renvavex_pref")
        assertEquals("", prefs.getUserToken())
        // The stored access token maps back to that same account in the gateway's token table.
        assertEquals(bruno, host.gateway.state.tokens[prefs.getAccessToken()])
    }

    @Test
    fun refusingTheTermsAtStartClosesTheApp() = AppHost().use { host ->
        host.storeLogin("tok-bruno-1002")
        val splash = host.launch()
        val dialog = terms(host)
        // Opening the terms text does not dismiss the dialog, so the same dialog is used to refuse
        // afterwards.
        dialog.requireView().findViewById<TextView>(R.id.tv_ler_term).performClick()
        val page = host.runUntilScreen(BrowserActivity::class.java)
        // The page URL is the gateway's base URL with page/termos appended.
        assertEquals(host.gateway.url + "page/termos", page.intent.getStringExtra("url"))
        dialog.requireView().findViewById<MaterialButton>(R.id.btn_denied).performClick()
        assertTrue(host.runUntil { splash.isFinishing })
        // Refusing closes the app without changing the account's flag on the gateway.
        assertTrue(host.gateway.state.accounts.first { it.globalId == "1002" }.pendingTerms)
    }
}
