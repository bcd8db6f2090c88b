/*
 * Drives the login screen through an AppHost, which launches the app under Robolectric, runs it
 * until a given activity or condition shows up, and exposes a gateway whose state the tests read
 * back. Each test reaches login through openLogin, fills the fields with the type extension,
 * clicks, and then waits with runUntil or runUntilScreen before asserting. The assertions look at
 * views, dialogs, toasts and the preferences store that prefs() opens. AppHost().use closes the
 * host when each test ends.
 */
package br.com.renvavex.plataformamobc

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.renvavex.plataformamobc.ui.activities.createaccount.FlagActivity
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import org.robolectric.Shadows.shadowOf
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.SwitchCompat
import app.prefs.AppPreferences
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.introduction.IntroductionActivity
import br.com.renvavex.plataformamobc.ui.activities.login.LoginActivity
import br.com.renvavex.plataformamobc.ui.activities.main.MainActivity
import com.google.android.material.button.MaterialButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.robolectric.shadows.ShadowToast
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    /** Splash -> Introduction -> "Log in", as a new device gets there. */
    private fun openLogin(host: AppHost): LoginActivity {
        // Waits until IntroductionActivity is on top and clicks its login button, then waits again
        // for the LoginActivity instance that the tests assert on.
        host.launch()
        host.runUntilScreen(IntroductionActivity::class.java).findViewById<MaterialButton>(R.id.btn_login).performClick()
        return host.runUntilScreen(LoginActivity::class.java)
    }

    /**
     * Sets both fields directly. The phone field reformats the raw digits as it receives them, as
     * the first test checks.
     */
    private fun LoginActivity.type(phone: String, password: String) {
        findViewById<EditText>(R.id.tiedit_telefone).setText(phone)
        findViewById<EditText>(R.id.tie_senha).setText(password)
    }

    /**
     * Opens a new AppPreferences on the test application at each call, so every read sees what the
     * app stored during the run.
     */
    private fun prefs() = AppPreferences(RuntimeEnvironment.getApplication(), "renvavex_pref")

    @Test
    fun phoneAndPasswordLogInAndKeepTheTokenWhenStayingConnected() = AppHost().use { host ->
        val login = openLogin(host)
        // The introduction opens it in a new task, clearing what stands above it.
        val flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        // Masking with the same two flags keeps only those bits, so any other flag on the intent
        // cannot fail the check.
        assertEquals(flags, login.intent.flags and flags)
        login.type("11999990000", "senha123")
        // Worked mask: the 11 digits 11999990000 become the area code 11 in parentheses, then
        // 99999, a dash and 0000.
        assertEquals("(11) 99999-0000", login.findViewById<EditText>(R.id.tiedit_telefone).text.toString())
        login.findViewById<SwitchCompat>(R.id.sw_connective).isChecked = true
        val button = login.findViewById<MaterialButton>(R.id.bt_login)
        // The button has to be enabled once both fields are filled, or the click below would do
        // nothing.
        assertTrue(button.isEnabled)
        button.performClick()
        host.runUntilScreen(MainActivity::class.java)
        val token = prefs().getUserToken()
        // The stored user token is the key into the gateway's token table and must point to the
        // account with global id 1001.
        assertEquals("1001", host.gateway.state.tokens[token]?.globalId)
        // With stay-connected switched on, only the user token is stored and the access token
        // stays empty.
        assertEquals("", prefs().getAccessToken())
    }

    @Test
    fun aWrongPasswordShowsTheGatewayMessageAndStaysOnLogin() = AppHost().use { host ->
        val login = openLogin(host)
        login.type("11999990000", "errada99")
        login.findViewById<MaterialButton>(R.id.bt_login).performClick()
        // The reply arrives asynchronously, so the test polls until a dialog is showing. runUntil
        // reports whether the condition came true.
        assertTrue(host.runUntil { host.latestDialog?.isShowing == true })
        val texts = AppHost.visibleTexts(host.latestDialog!!.window!!.decorView)
        assertTrue(texts.toString(), texts.contains("A senha informada não confere."))
        // A refused login leaves the button usable, keeps login on top and stores no user token.
        assertTrue(login.findViewById<MaterialButton>(R.id.bt_login).isEnabled)
        assertEquals(login, host.current)
        assertEquals("", prefs().getUserToken())
    }

    @Test
    fun pickingACountrySwapsThePhoneMask() = AppHost().use { host ->
        val login = openLogin(host)
        login.findViewById<AppCompatImageButton>(R.id.iv_flag).performClick()
        val flags = host.runUntilScreen(FlagActivity::class.java)
        val list = flags.findViewById<RecyclerView>(R.id.rv_list)
        // Laying the list out at a fixed 1080x1920 size makes it create its child rows, which
        // childCount and getChildAt need.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { AppHost.visibleTexts(it).contains("Portugal (PT)") }
        row.findViewById<View>(R.id.ll_country).performClick()
        assertTrue(flags.isFinishing)
        // Hands FlagActivity's result back to login, as the platform would when it finishes.
        // Without this step login never learns the new country.
        shadowOf(login).receiveResult(flags.intent, shadowOf(flags).resultCode, shadowOf(flags).resultIntent)
        assertEquals("351", login.selectedCountry.countryCode)
        login.findViewById<EditText>(R.id.tiedit_telefone).setText("912345678")
        // Portugal's mask groups the 9 digits three by three: 912345678 becomes 912 345 678.
        assertEquals("912 345 678", login.findViewById<EditText>(R.id.tiedit_telefone).text.toString())
    }

    @Test
    fun forgottenPasswordIsSentToTheAccountEmail() = AppHost().use { host ->
        val login = openLogin(host)
        login.findViewById<TextView>(R.id.tv_senha).performClick()
        // The forgot-password link opens its input dialog at once, so latestDialog is already that
        // dialog and no wait is needed.
        val ask = host.latestDialog as MaterialDialog
        ask.inputEditText!!.setText("ana@teste.example")
        ask.getActionButton(DialogAction.POSITIVE).performClick()
        // The toast is checked straight after the click, before the reply dialog has been waited
        // for.
        assertEquals("Enviamos as instruções para o seu e-mail.", ShadowToast.getTextOfLatestToast())
        // Identity comparison with the input dialog makes the wait succeed only on a second
        // dialog, even if the first is still showing.
        assertTrue(host.runUntil { host.latestDialog !== ask && host.latestDialog?.isShowing == true })
        val reply = host.latestDialog as MaterialDialog
        val texts = AppHost.visibleTexts(reply.window!!.decorView)
        assertTrue(texts.toString(), texts.contains("Enviamos para ana@teste.example as instruções para criar uma nova senha."))
        reply.getActionButton(DialogAction.POSITIVE).performClick()
        // The reply dialog closes on its positive button and leaves login on top.
        assertFalse(reply.isShowing)
        assertEquals(login, host.current)
    }

    @Test
    fun anUnknownEmailIsRefused() = AppHost().use { host ->
        val login = openLogin(host)
        login.findViewById<TextView>(R.id.tv_senha).performClick()
        val ask = host.latestDialog as MaterialDialog
        ask.inputEditText!!.setText("ninguem@teste.example")
        ask.getActionButton(DialogAction.POSITIVE).performClick()
        // The refusal also comes as a new dialog, separate from the input dialog.
        assertTrue(host.runUntil { host.latestDialog !== ask && host.latestDialog?.isShowing == true })
        val texts = AppHost.visibleTexts(host.latestDialog!!.window!!.decorView)
        assertTrue(texts.toString(), texts.contains("Não há conta cadastrada com o e-mail ninguem@teste.example."))
    }
}
