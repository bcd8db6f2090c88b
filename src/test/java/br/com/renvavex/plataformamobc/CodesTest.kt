/*
 * Opens the elderly-credential and promotional-code screens through OptionsFragment.onItemClick,
 * enters a code by typing or scanning, and checks the gateway state, the stored user and the main
 * screen's tab. AppHost starts the activities the app asks for but delivers no results, so
 * returnResult hands each finished screen's result back to its caller by hand. Scanning goes
 * through QrCodeCupomActivity, which is given a decoded ZXing Result in place of a camera frame.
 */
package br.com.renvavex.plataformamobc

import android.app.Activity
import android.view.View
import android.widget.EditText
import app.model.Option
import app.ui.options.OptionsFragment
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.elderly.ElderlyActivity
import br.com.renvavex.plataformamobc.ui.activities.main.MainActivity
import br.com.renvavex.plataformamobc.ui.activities.promotionalcode.PromotionalCodeActivity
import br.com.renvavex.plataformamobc.ui.activities.qrcode.QrCodeCupomActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Elderly credential and promotional codes (issue 13, jobs 57-58), both ws23. This flavor's grid
 * hides their entries (ids 9 and 13), so the test taps those entries of the app's OptionsFragment.
 */
@RunWith(RobolectricTestRunner::class)
class CodesTest {

    /**
     * Selects the options tab and waits for the fragment tagged "OptionFragment" to have a view.
     * It then calls onItemClick with an Option carrying only the id, as a tap on that entry would.
     */
    private fun AppHost.openOption(id: Int): Pair<MainActivity, Activity> {
        storeLogin("tok-ana-1001")
        launch()
        val main = runUntilScreen(MainActivity::class.java)
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.nav_option
        lateinit var options: OptionsFragment
        check(runUntil {
            (main.supportFragmentManager.findFragmentByTag("OptionFragment") as? OptionsFragment)?.takeIf { it.view != null }
                ?.also { options = it } != null
        })
        options.onItemClick(options.requireView(), Option(id = id))
        // AppHost follows the activity the option starts, so the pair holds the main screen and
        // the new one.
        check(runUntil { current !== main })
        return main to current
    }

    /**
     * The screen must have finished itself first. Removing it from the host's list makes current
     * point back to the caller, then its result code and intent are replayed into the caller's
     * onActivityResult.
     */
    private fun AppHost.returnResult(caller: Activity, screen: Activity) {
        assertTrue(screen.isFinishing)
        screens.remove(screen)
        shadowOf(caller).receiveResult(screen.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    /** The camera is a device: the decoded QR code is handed to the scanner's result handler. */
    private fun AppHost.scan(screen: Activity, code: String) {
        screen.findViewById<View>(R.id.bt_qrcode).performClick()
        val scanner = runUntilScreen(QrCodeCupomActivity::class.java)
        // The Result has text only, with no raw bytes and no result points.
        scanner.handleResult(Result(code, null, null, BarcodeFormat.QR_CODE))
        // The scanner's result goes back to the code screen, which then sends the code.
        returnResult(screen, scanner)
    }

    private fun AppHost.type(screen: Activity, code: String) {
        screen.findViewById<EditText>(R.id.tie_code).setText(code)
        screen.findViewById<View>(R.id.bt_send).performClick()
    }

    private fun selectedTab(main: MainActivity) = main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId

    private fun errorShown(host: AppHost, text: String): Boolean {
        // Fails outright if no dialog shows. A missing text prints what the dialog did show.
        check(host.runUntil { host.latestDialog?.isShowing == true })
        val texts = AppHost.visibleTexts(host.latestDialog!!.window!!.decorView)
        return texts.any { it.contains(text) }.also { if (!it) println(texts) }
    }

    @Test
    fun typedElderlyCodeRecordsTheCredentialAndSwitchesToTheParkTab() = AppHost().use { host ->
        val (main, elderly) = host.openOption(9)
        assertTrue(elderly is ElderlyActivity)
        // Send stays disabled until a code is typed.
        assertFalse(elderly.findViewById<View>(R.id.bt_send).isEnabled)
        host.type(elderly, "IDOSO60")

        assertTrue(host.runUntil { elderly.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(elderly).resultCode)
        // The gateway records the credential as a boolean flag on the account profile.
        assertTrue(host.gateway.state.tokens["tok-ana-1001"]!!.profile.get("elderly").asBoolean)
        host.returnResult(main, elderly)
        // Main switches to the park tab only after it receives the code screen's result.
        assertTrue(host.runUntil { selectedTab(main) == R.id.nav_park })
    }

    @Test
    fun scannedPromotionalCodeCreditsTheBalance() = AppHost().use { host ->
        val (main, promo) = host.openOption(13)
        assertTrue(promo is PromotionalCodeActivity)
        host.scan(promo, "PROMO10")

        assertTrue(host.runUntil { promo.isFinishing })
        // The balance goes from the R$ 25,00 the chat test reports for this account to 35.0, and
        // the stored user's credit is reformatted in reais with a comma.
        assertEquals(35.0, host.gateway.state.tokens["tok-ana-1001"]!!.balance, 1e-9)
        assertEquals("R$ 35,00", app.prefs.AppPreferences(main, "renvavex_pref").getUser()!!.credit)
        host.returnResult(main, promo)
        assertTrue(host.runUntil { selectedTab(main) == R.id.nav_park })
    }

    @Test
    fun unknownCodeAndACodeUsedTwiceAreRefused() = AppHost().use { host ->
        val (_, promo) = host.openOption(13)
        host.type(promo, "NADA")
        // An unknown code is refused with a dialog naming the code, and the screen stays open with
        // send enabled again.
        assertTrue(errorShown(host, "O código NADA não é válido."))
        assertFalse(promo.isFinishing)
        assertTrue(promo.findViewById<View>(R.id.bt_send).isEnabled)

        // Dismissing it means the next errorShown can only pass on a new dialog.
        host.latestDialog!!.dismiss()
        host.type(promo, "BEMVINDO")
        assertTrue(host.runUntil { promo.isFinishing })

        // A second screen is started directly to send the same code again.
        val again = host.start(PromotionalCodeActivity::class.java)
        host.type(again, "BEMVINDO")
        assertTrue(errorShown(host, "O código BEMVINDO já foi usado."))
        assertFalse(again.isFinishing)
        // 30.0 shows BEMVINDO credited the account once only, and the refused second try added
        // nothing.
        assertEquals(30.0, host.gateway.state.tokens["tok-ana-1001"]!!.balance, 1e-9)
    }

    @Test
    fun scannedElderlyCodeIsSentLikeATypedOne() = AppHost().use { host ->
        val (_, elderly) = host.openOption(9)
        // The code comes from the scanner instead of the text field and reaches the gateway the
        // same way.
        host.scan(elderly, "IDOSO60")
        assertTrue(host.runUntil { elderly.isFinishing })
        assertTrue(host.gateway.state.tokens["tok-ana-1001"]!!.profile.get("elderly").asBoolean)
    }
}
