/*
 * Robolectric tests for settling outstanding irregularities against the stub gateway held by
 * AppHost. The account with global id 1002 is set to owe one irregularity with its terms accepted.
 * Tests reach IrregularityPopupActivity at launch with a stored token or after a password login,
 * or they start IrregularityActivity directly, then pay from the balance, by credit card or by
 * debit. GatewayServer.paymentsApproved is a static flag that decides whether the stub approves
 * card and debit payments; a test may set it, and it is reset after each test. Results between
 * screens are passed by hand through returnResult, which delivers a finished screen's result to
 * the screen below it in host.screens.
 */
package br.com.renvavex.plataformamobc

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.introduction.IntroductionActivity
import br.com.renvavex.plataformamobc.ui.activities.irregularity.IrregularityActivity
import br.com.renvavex.plataformamobc.ui.activities.irregularity.IrregularityPopupActivity
import br.com.renvavex.plataformamobc.ui.activities.login.LoginActivity
import br.com.renvavex.plataformamobc.ui.activities.main.MainActivity
import br.com.renvavex.plataformamobc.ui.activities.payments.PaymentsActivity
import br.com.renvavex.plataformamobc.ui.activities.webview.BrowserActivity
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.button.MaterialButton
import com.google.gson.JsonParser
import gateway.stub.Account
import gateway.stub.GatewayServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL

/** Irregularities (issue 11): settle them at launch or login, list and pay them. */
@RunWith(RobolectricTestRunner::class)
class IrregularityTest {

    @After
    fun billingBackToUnpaid() {
        // The flag is static on GatewayServer, so without this reset an approval would carry into
        // the next test.
        GatewayServer.paymentsApproved = false
    }

    /** Bruno, who accepted the terms earlier and still owes an irregularity. */
    private fun bruno(host: AppHost): Account =
        host.gateway.state.accounts.first { it.globalId == "1002" }.also { it.pendingTerms = false }

    private fun texts(view: View) = AppHost.visibleTexts(view)

    private fun dialogTexts(host: AppHost): List<String> {
        // Asserts, rather than only waits, that a dialog is showing, then collects every visible
        // text in its window.
        assertTrue(host.runUntil { host.latestDialog?.isShowing == true })
        return texts(host.latestDialog!!.window!!.decorView)
    }

    /** As the platform does: a finished screen's result goes back to the screen that started it. */
    private fun AppHost.returnResult(from: Activity) {
        // A result can only be read once the screen has called finish.
        check(runUntil { from.isFinishing })
        // The caller is taken to be the screen just below in host.screens. For a screen missing
        // from the list, indexOf gives -1, the index becomes -2, and the lookup throws.
        val to = screens[screens.indexOf(from) - 1]
        // receiveResult is given the finished screen's own intent along with the result code and
        // data it set, so the receiving screen gets them as its result.
        shadowOf(to).receiveResult(from.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)
    }

    private fun launchToPopup(host: AppHost): IrregularityPopupActivity {
        // With a stored token for the indebted account, launch skips the login and lands on the
        // popup instead of MainActivity.
        host.storeLogin("tok-bruno-1002")
        host.launch()
        return host.runUntilScreen(IrregularityPopupActivity::class.java)
    }

    private fun AppHost.confirmDialog() =
        (latestDialog as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()

    /** The payment methods screen: "Cartão" (row 1), then the card type the dialog asks for. */
    private fun pickCard(host: AppHost, opener: View, type: Int) {
        // opener is the screen's payment-method selector, which opens PaymentsActivity.
        opener.performClick()
        val methods = host.runUntilScreen(PaymentsActivity::class.java)
        val list = methods.findViewById<RecyclerView>(R.id.rv_list)
        assertTrue(host.runUntil { list.findViewHolderForAdapterPosition(1) != null })
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.cl_rate).performClick()
        val ask = host.latestDialog as AlertDialog
        // type is both the list row and its position: 0 picks credit and 1 picks debit, as the
        // labels asserted in the tests show.
        ask.listView.performItemClick(ask.listView.getChildAt(type), type, type.toLong())
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The chosen method reaches the opener only through this hand-delivered result.
        host.returnResult(methods)
    }

    @Test
    fun pendingIrregularityAtLaunchIsShownAShortBalanceIsRefusedAndNotNowOpensMain() = AppHost().use { host ->
        val owner = bruno(host)
        val popup = launchToPopup(host)
        val shown = texts(popup.window.decorView)
        // The popup shows a balance of 1,50 against a debt of 12,00, which sets up the refusal
        // below.
        assertTrue(shown.toString(), shown.containsAll(listOf("Irregularidades", "XYZ9K87", "R$ 12,00", "Créditos", "Saldo: R$ 1,50", "Agora não")))

        popup.findViewById<MaterialButton>(R.id.bt_resume_regularize_now).performClick()
        assertTrue(dialogTexts(host).contains("Saldo insuficiente"))
        // After the refusal, the debt and the balance of 1.5 in the stub are both unchanged.
        assertNotNull(owner.irregularity)
        assertEquals(1.5, owner.balance, 0.001)

        host.confirmDialog()
        popup.findViewById<TextView>(R.id.tv_resume_button_not_now).performClick()
        // The popup's result lets the launch go on to MainActivity while the debt is still owed.
        host.returnResult(popup)
        assertTrue(host.runUntil { host.current is MainActivity })
        assertNotNull(owner.irregularity)
    }

    @Test
    fun irregularityOfferedAtLoginIsPaidFromTheBalanceAndTheLoginCompletes() = AppHost().use { host ->
        val owner = bruno(host).also { it.balance = 20.0 }
        // No token is stored, so the launch goes through the introduction screen to the password
        // login.
        host.launch()
        host.runUntilScreen(IntroductionActivity::class.java).findViewById<MaterialButton>(R.id.btn_login).performClick()
        val login = host.runUntilScreen(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.tiedit_telefone).setText("11988880000")
        login.findViewById<EditText>(R.id.tie_senha).setText("senha123")
        login.findViewById<MaterialButton>(R.id.bt_login).performClick()
        val popup = host.runUntilScreen(IrregularityPopupActivity::class.java)

        popup.findViewById<MaterialButton>(R.id.bt_resume_regularize_now).performClick()
        assertTrue(dialogTexts(host).contains("Pagamento de R$ 12,00 realizado."))
        assertNull(owner.irregularity)
        assertEquals(8.0, owner.balance, 0.001)
        // The payment is also recorded as the account's latest purchase, described as
        // Irregularidades.
        assertEquals("Irregularidades", owner.purchases.last().get("description").asString)

        // Closing the message closes the popup; the login then completes.
        host.confirmDialog()
        host.returnResult(popup)
        assertTrue(host.runUntil { host.current is MainActivity })
    }

    @Test
    fun debitOpensTheBankPageAndTheIrregularityIsClearedOnlyOncePaid() = AppHost().use { host ->
        val owner = bruno(host)
        val popup = launchToPopup(host)
        // Debit is chosen with no card saved, which the label confirms.
        pickCard(host, popup.findViewById(R.id.cl_resume), 1)
        assertEquals("Nenhum cartão cadastrado - Débito", popup.findViewById<TextView>(R.id.tv_label_pay).text.toString())

        popup.findViewById<MaterialButton>(R.id.bt_resume_regularize_now).performClick()
        val bank = host.runUntilScreen(BrowserActivity::class.java)
        val url = bank.intent.getStringExtra("url")!!
        // The bank page is built on the stub gateway's debit.aspx address with an id query.
        assertTrue(url, url.startsWith(host.gateway.url + "debit.aspx?id="))

        // The page the web view loads: the bank leaves it unpaid until it approves the payment.
        assertTrue(URL(url).readText().contains("não aprovado pelo banco"))
        assertNotNull(owner.irregularity)
        GatewayServer.paymentsApproved = true
        // After the flag is flipped, fetching the same page reports approval, and that fetch
        // clears the debt.
        assertTrue(URL(url).readText().contains("Pagamento de R$ 12,00 aprovado."))
        assertNull(owner.irregularity)
    }

    /** The popup's payment request is sent and the popup closed at once: its answer reaches no screen. */
    @Test
    fun leavingThePopupDropsThePaymentItSent() = AppHost().use { host ->
        bruno(host).cards += JsonParser.parseString("""{"cardtoken":"CARD-9","number":"**** **** **** 4242","brand":"Visa","defaultCard":true}""").asJsonObject
        // Credit (0) runs first, then debit (1); the second pass starts the popup directly, since
        // the login is already stored.
        for (type in listOf(0, 1)) {
            val popup = if (type == 0) launchToPopup(host) else host.start(IrregularityPopupActivity::class.java)
            pickCard(host, popup.findViewById(R.id.cl_resume), type)
            val pay = popup.findViewById<MaterialButton>(R.id.bt_resume_regularize_now)
            pay.performClick()
            // The screen is destroyed right after the tap, so the request is still in flight with
            // no screen left to answer.
            host.destroy(popup)
            // Two seconds give the reply time to arrive before the checks.
            host.runUntil(2) { false }
            // The closed popup keeps its loading label, and no bank page opens for the debit.
            assertEquals("", pay.text.toString())
            // No browser opening means the debit reply started nothing once the popup was gone.
            assertFalse(host.screens.any { it is BrowserActivity })
        }
    }

    @Test
    fun irregularitiesAreListedAndACardPaysThemOnlyWhenTheOperatorApproves() = AppHost().use { host ->
        val owner = bruno(host)
        owner.cards += JsonParser.parseString("""{"cardtoken":"CARD-9","number":"**** **** **** 4242","brand":"Visa","defaultCard":true}""").asJsonObject
        val popup = launchToPopup(host)
        // Declining the popup leads to MainActivity, so the list screen is started from a
        // logged-in state.
        popup.findViewById<TextView>(R.id.tv_resume_button_not_now).performClick()
        host.returnResult(popup)
        host.runUntilScreen(MainActivity::class.java)
        // Options id 18 opens it in the zaepelotas flavour; this flavour's grid doesn't show it.
        val screen = host.start(IrregularityActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.rv_list)
        // One row, for the single debt the account owes.
        assertTrue(host.runUntil { list.adapter?.itemCount == 1 })
        val shown = texts(screen.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("XYZ9K87", "R$ 12,00", "Pagar")))

        pickCard(host, screen.findViewById(R.id.cl_resume_bottom), 0)
        assertEquals("Visa 4242 - Crédito", screen.findViewById<TextView>(R.id.tv_resume_card_last_numbers).text.toString())
        val pay = screen.findViewById<MaterialButton>(R.id.bt_resume_regularize_now)
        pay.performClick()
        // With paymentsApproved still false, the card payment is refused and the debt stays.
        assertTrue(dialogTexts(host).contains("Pagamento recusado"))
        assertNotNull(owner.irregularity)

        host.confirmDialog()
        GatewayServer.paymentsApproved = true
        pay.performClick()
        // The second tap is approved. The test waits for the stub to clear the debt, then reads
        // the success dialog.
        assertTrue(host.runUntil { owner.irregularity == null })
        assertTrue(dialogTexts(host).contains("Pagamento de R$ 12,00 realizado."))
        host.confirmDialog()
        // Confirming the success dialog finishes the list screen.
        assertTrue(host.runUntil { screen.isFinishing })
    }

    @Test
    fun withoutIrregularitiesTheScreenSaysSo() = AppHost().use { host ->
        host.storeLogin("tok-ana-1001")
        host.launch()
        host.runUntilScreen(MainActivity::class.java)
        val screen = host.start(IrregularityActivity::class.java)
        val none = screen.findViewById<View>(R.id.cl_no_irregularity)
        assertTrue(host.runUntil { none.visibility == View.VISIBLE })
        assertTrue(texts(none).contains("Nenhuma irregularidade encontrada"))
        // With no irregularities, the list container is hidden rather than left empty.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.cl_list).visibility)
    }
}
