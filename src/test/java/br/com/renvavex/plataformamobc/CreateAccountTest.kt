/*
 * Fills the CreateAccountActivity form, reached from the introduction screen, and checks the input
 * masks, the refusals and what the gateway stores. The success tests end on MainActivity and check
 * that the token saved in preferences belongs to the new account. The refusal tests read a dialog
 * or toast text and check that the gateway still holds its 2 starting accounts. The country picker
 * runs as its own screen, and its result is handed back to the form by hand, since AppHost does
 * not deliver results.
 */
package br.com.renvavex.plataformamobc

import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import br.com.renvavex.plataformamobc.ui.activities.createaccount.FlagActivity
import org.robolectric.Shadows.shadowOf
import android.widget.EditText
import android.widget.Spinner
import app.prefs.AppPreferences
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.createaccount.CreateAccountActivity
import br.com.renvavex.plataformamobc.ui.activities.introduction.IntroductionActivity
import br.com.renvavex.plataformamobc.ui.activities.main.MainActivity
import com.google.android.material.button.MaterialButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CreateAccountTest {

    /** Splash -> Introduction -> "Create account", as a new device gets there. */
    private fun openForm(host: AppHost): CreateAccountActivity {
        // No token is stored, so SplashActivity leads a new device to the introduction screen.
        host.launch()
        host.runUntilScreen(IntroductionActivity::class.java).findViewById<MaterialButton>(R.id.btn_register).performClick()
        return host.runUntilScreen(CreateAccountActivity::class.java)
    }

    /**
     * Fills every required field with fixed values except the ones given. The birth date is typed
     * as bare digits for the field's mask to format.
     */
    private fun CreateAccountActivity.fill(phone: String, cpf: String, email: String, street: String = "Rua das Flores") {
        fun set(id: Int, text: String) = findViewById<EditText>(id).setText(text)
        set(R.id.tie_name, "Carla Nova")
        set(R.id.tie_email, email)
        set(R.id.tie_telefone, phone)
        // An empty cpf leaves the CPF field untouched, as a form that asks for a passport needs.
        if (cpf.isNotEmpty()) set(R.id.tie_cpf, cpf)
        set(R.id.tie_dob, "01021990")
        set(R.id.tie_rua, street)
        set(R.id.tie_quadra, "3")
        set(R.id.tie_lote, "7")
        set(R.id.tie_senha, "nova1234")
    }

    private val CreateAccountActivity.createButton get() = findViewById<MaterialButton>(R.id.bt_create_account)

    @Test
    fun aNewAccountIsCreatedAndOpensMain() = AppHost().use { host ->
        val form = openForm(host)
        form.fill("11977776666", "12345678909", "carla@teste.example")
        // The masks punctuate what was typed: 12345678909 becomes 123.456.789-09 and 01021990
        // becomes 01/02/1990.
        assertEquals("123.456.789-09", form.findViewById<EditText>(R.id.tie_cpf).text.toString())
        assertEquals("01/02/1990", form.findViewById<EditText>(R.id.tie_dob).text.toString())
        // Picks the second entry without animation. The gateway later reports it as
        // enterpriseToken ENT1.
        form.findViewById<Spinner>(R.id.sp_empreendimento).setSelection(1, false)
        host.runUntil { true } // the spinner reports the pick on its next layout
        // The advertising box is set directly, while the terms box is clicked so that its click
        // handling, which enables the create button, runs.
        form.findViewById<CheckBox>(R.id.cb_agree).isChecked = true
        form.findViewById<CheckBox>(R.id.cb_term).performClick()
        assertTrue(form.createButton.isEnabled)
        form.createButton.performClick()
        host.runUntilScreen(MainActivity::class.java)
        // single also asserts exactly one account has this email.
        val carla = host.gateway.state.accounts.single { it.email == "carla@teste.example" }
        assertEquals("11977776666", carla.cellphone)
        // The CPF reaches the gateway as bare digits, without the mask.
        assertEquals("12345678909", carla.profile.get("cpf").asString)
        assertEquals("ENT1", carla.profile.get("enterpriseToken").asString)
        assertTrue(carla.profile.get("advertiseAgreement").asBoolean)
        val prefs = AppPreferences(RuntimeEnvironment.getApplication(), "renvavex_pref")
        // The token the app saved maps to the new account, so the app is logged in as that
        // account.
        assertEquals(carla, host.gateway.state.tokens[prefs.getUserToken()])
    }

    @Test
    fun aPhoneAlreadyRegisteredIsRefusedWithTheGatewayMessage() = AppHost().use { host ->
        val form = openForm(host)
        // The phone is the one AppHost.logInNotKept logs in with, so it is already registered.
        form.fill("11999990000", "12345678909", "outra@teste.example")
        form.findViewById<CheckBox>(R.id.cb_term).performClick()
        form.createButton.performClick()
        assertTrue(host.runUntil { host.latestDialog?.isShowing == true })
        val texts = AppHost.visibleTexts(host.latestDialog!!.window!!.decorView)
        assertTrue(texts.toString(), texts.contains("Este telefone já está cadastrado."))
        // The refusal keeps the form in front, adds no account and re-enables the button.
        assertEquals(form, host.current)
        assertEquals(2, host.gateway.state.accounts.size)
        assertTrue(form.createButton.isEnabled)
    }

    @Test
    fun theFormRefusesAnEmptyFieldAnInvalidCpfAndUncheckedTerms() = AppHost().use { host ->
        val form = openForm(host)
        // For 123456789 the CPF check digits are 0 and 9, so 12345678900 fails and the field shows
        // its error while the street is left empty.
        form.fill("11977776666", "12345678900", "carla@teste.example", street = "")
        assertEquals("CPF inválido", form.findViewById<EditText>(R.id.tie_cpf).error.toString())
        form.findViewById<EditText>(R.id.tie_cpf).setText("12345678909")
        // Even with a valid CPF, the button stays disabled until the terms are checked.
        assertFalse(form.createButton.isEnabled)
        // Checking the terms enables the button; the empty street is still refused on the tap.
        form.findViewById<CheckBox>(R.id.cb_term).performClick()
        assertTrue(form.createButton.isEnabled)
        form.createButton.performClick()
        // Tapping with a required field empty shows a toast, not a dialog.
        assertEquals("Preencha todos os campos obrigatórios.", ShadowToast.getTextOfLatestToast())
        // With every field filled but the terms unchecked again, the terms are asked for.
        form.findViewById<EditText>(R.id.tie_rua).setText("Rua das Flores")
        // This click unchecks the terms again while every field is now filled.
        form.findViewById<CheckBox>(R.id.cb_term).performClick()
        form.createButton.performClick()
        assertEquals("É preciso aceitar os termos de uso para continuar.", ShadowToast.getTextOfLatestToast())
        // Runs the looper for 2 seconds so that any request sent by mistake would have reached the
        // gateway before the count is checked.
        host.runUntil(2) { false }
        assertEquals(2, host.gateway.state.accounts.size)
    }

    @Test
    fun aCountryWithoutCpfAsksForAPassport() = AppHost().use { host ->
        val form = openForm(host)
        form.findViewById<View>(R.id.iv_flag).performClick()
        val flags = host.runUntilScreen(FlagActivity::class.java)
        // The search ignores accents, capital ones too.
        val shown = { AppHost.visibleTexts(flags.findViewById<RecyclerView>(R.id.rv_list)) }
        flags.findViewById<EditText>(R.id.edt_search).setText("austria")
        // Each row shows the name with its country code and its dialing code. Typing "austria"
        // finds "Áustria" because the search ignores accents.
        assertTrue(host.runUntil { shown() == listOf("Áustria (AT)", "43") })
        flags.findViewById<EditText>(R.id.edt_search).setText("unidos")
        assertTrue(host.runUntil { shown() == listOf("Estados Unidos (US)", "1") })
        // Picking the row finishes the picker with a result that is passed to the form by hand.
        flags.findViewById<RecyclerView>(R.id.rv_list).getChildAt(0).findViewById<View>(R.id.ll_country).performClick()
        shadowOf(form).receiveResult(flags.intent, shadowOf(flags).resultCode, shadowOf(flags).resultIntent)
        // For this country the form hides the CPF field and shows the passport field.
        assertFalse(form.findViewById<View>(R.id.textInputLayout_cpf).isShown)
        assertTrue(form.findViewById<View>(R.id.textInputLayout_passaport).isShown)
        form.fill("2025550123", "", "john@teste.example")
        // With dialing code 1, the phone mask formats 2025550123 as (202) 555-0123.
        assertEquals("(202) 555-0123", form.findViewById<EditText>(R.id.tie_telefone).text.toString())
        form.findViewById<EditText>(R.id.tie_passaport).setText("X1234567")
        form.findViewById<CheckBox>(R.id.cb_term).performClick()
        form.createButton.performClick()
        host.runUntilScreen(MainActivity::class.java)
        val john = host.gateway.state.accounts.single { it.email == "john@teste.example" }
        assertEquals("1", john.countryCode)
        assertEquals("X1234567", john.profile.get("passport").asString)
        // The gateway stores the dialing code, the passport, and an empty string for the CPF left
        // blank.
        assertEquals("", john.profile.get("cpf").asString)
    }
}
