/*
 * End-to-end Robolectric tests of the wallet flows: showing the balance and cards, registering,
 * defaulting and removing cards, and buying R$ 20,00 of credits by credit card, debit or bank
 * slip. Each test opens an AppHost, logs in with a stored token and drives real screens by clicks,
 * then checks both what is shown and the gateway stub's account state. The helpers chain:
 * openWallet reaches the wallet, confirmTwentyReais opens the purchase confirmation, and
 * choosePayment with cardAs or a tap picks the payment method. When a pushed screen finishes, back
 * hands its result to the screen below.
 */
package br.com.renvavex.plataformamobc

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import androidx.viewpager.widget.ViewPager
import app.prefs.AppPreferences
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.billet.BarcodeActivity
import br.com.renvavex.plataformamobc.ui.activities.buycredits.BuyCreditsActivity
import br.com.renvavex.plataformamobc.ui.activities.buycredits.ConfirmBuyCreditsActivity
import br.com.renvavex.plataformamobc.ui.activities.main.MainActivity
import br.com.renvavex.plataformamobc.ui.activities.registercard.RegisterCardActivity
import br.com.renvavex.plataformamobc.ui.activities.turncard.TurnCardActivity
import br.com.renvavex.plataformamobc.ui.activities.wallet.SaldoRenvavexActivity
import br.com.renvavex.plataformamobc.ui.activities.webview.BrowserActivity
import com.google.gson.JsonObject
import gateway.stub.GatewayServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URL

/** Wallet, cards and credits (issue 6), reached from MainActivity's menu → Carteira with Ana's stored login. */
@RunWith(RobolectricTestRunner::class)
class WalletTest {

    /**
     * GatewayServer.paymentsApproved is a static flag shared by every test in the run, so it is
     * reset after each one.
     */
    @After
    fun billingBackToUnpaid() {
        // Otherwise a test after the approved-charge test would see charges pass instead of being
        // declined.
        GatewayServer.paymentsApproved = false
    }

    /**
     * All visible texts of the activity's whole window, dialogs excluded because they have their
     * own windows.
     */
    private fun texts(a: Activity) = AppHost.visibleTexts(a.window.decorView)
    /**
     * Only a dialog that is still showing counts; a dismissed or absent one gives an empty list,
     * so runUntil can wait for a dialog by testing for non-empty.
     */
    private fun dialogTexts(host: AppHost) = host.latestDialog?.takeIf { it.isShowing }?.let { AppHost.visibleTexts(it.window!!.decorView) } ?: emptyList()

    /**
     * Depth-first search in child order, returning the first shown TextView whose text equals the
     * given one exactly; hidden views and partial matches are skipped.
     */
    private fun findText(v: View, text: String): View? {
        if (v is TextView && v.text.toString() == text && v.isShown) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) findText(v.getChildAt(i), text)?.let { return it }
        return null
    }

    /** Taps the shown view with [text], as a finger lands on its clickable container. */
    private fun tap(root: View, text: String) {
        // The error lists what is on screen, so a failed lookup shows what was there instead.
        var v: View? = findText(root, text) ?: error("no '$text' in ${AppHost.visibleTexts(root)}")
        // Climbs from the label to the nearest clickable ancestor; if none is clickable, v ends up
        // null and the next line throws.
        while (v != null && !v.isClickable) v = v.parent as? View
        v!!.performClick()
    }

    /** The screen on top has finished: its result goes back to [parent], which is on top again. */
    private fun back(host: AppHost, parent: Activity) {
        // The finished screen is on top of host.screens, so it is popped off the end.
        val child = host.screens.removeAt(host.screens.size - 1)
        assertTrue(child.isFinishing)
        // The child's own starting intent is passed so Robolectric can match the result to the
        // request the parent made.
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        // A condition that is never true makes runUntil run its whole bound of 1, letting the
        // parent's result handling run.
        host.runUntil(1) { false }
    }

    /**
     * The test account whose id matches the "1001" in the stored token.
     */
    private fun account(host: AppHost) = host.gateway.state.accounts.first { it.globalId == "1001" }

    /** Ana's device: Splash → ws4 → MainActivity, then the menu tab → Carteira. */
    private fun openWallet(host: AppHost): MainActivity {
        host.storeLogin("tok-ana-1001")
        host.launch()
        val main = host.runUntilScreen(MainActivity::class.java)
        // Lets the main screen finish its startup work before the menu is used.
        host.runUntil(1) { false }
        walletFromTheMenu(host, main)
        return main
    }

    private fun walletFromTheMenu(host: AppHost, main: MainActivity) {
        main.findViewById<View>(R.id.nav_renvavex).performClick()
        host.runUntil(1) { false }
        tap(main.window.decorView, "Carteira")
        // "Adicionar valor" is the wallet's add-value button, so its appearance marks the wallet
        // as loaded.
        host.runUntil(2) { findText(main.window.decorView, "Adicionar valor") != null }
    }

    private fun cardRow(list: RecyclerView, number: String): View {
        // A detached RecyclerView has no size and binds no rows, so it is measured and laid out at
        // 1080×1920 first.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        for (i in 0 until list.adapter!!.itemCount) {
            // findViewHolderForAdapterPosition is null for a row that is not laid out, so a card
            // below the 1920-pixel height would fail here.
            val row = list.findViewHolderForAdapterPosition(i)!!.itemView
            if (row.findViewById<TextView>(R.id.tv_number_card).text == number) return row
        }
        error("no card $number")
    }

    /** Wallet → Adicionar valor → R$ 20,00 → Comprar: the confirmation screen of that purchase. */
    private fun confirmTwentyReais(host: AppHost, main: MainActivity): ConfirmBuyCreditsActivity {
        // bt_add_value opens BuyCreditsActivity.
        main.findViewById<View>(R.id.bt_add_value).performClick()
        val buy = host.runUntilScreen(BuyCreditsActivity::class.java)
        // Row 1 of the amounts list is the R$ 20,00 option.
        buy.findViewById<RecyclerView>(R.id.recyclerid).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        buy.findViewById<View>(R.id.bt_confirm_buy).performClick()
        return host.runUntilScreen(ConfirmBuyCreditsActivity::class.java)
    }

    /** The payment row opens TurnCardActivity; [choose] picks there, and the choice comes back. */
    private fun choosePayment(host: AppHost, confirm: ConfirmBuyCreditsActivity, choose: (TurnCardActivity) -> Unit) {
        // cv_card is the payment row; TurnCardActivity is pushed on top of the confirmation.
        confirm.findViewById<View>(R.id.cv_card).performClick()
        val turn = host.runUntilScreen(TurnCardActivity::class.java)
        choose(turn)
        // choose may leave TurnCardActivity finishing only after queued work, so the test waits up
        // to 2 for it.
        host.runUntil(2) { turn.isFinishing }
        back(host, confirm)
    }

    /** In TurnCardActivity: the card ending 1111, then "Crédito" in the credit/debit question. */
    private fun cardAs(host: AppHost, turn: TurnCardActivity, which: Int) {
        // Tapping the card asks credit or debit in an AlertDialog list.
        cardRow(turn.findViewById(R.id.turn_card_recyclerview), "**** **** **** 1111").findViewById<View>(R.id.cv_pass).performClick()
        val question = host.latestDialog as AlertDialog
        // which is the list position: 0 is "Crédito", and 1 is "Débito", as the tests'
        // confirmation labels show.
        question.listView.performItemClick(question.listView.getChildAt(which), which, 0)
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun walletShowsTheBalanceAndTheCards() = AppHost().use { host ->
        val main = openWallet(host)
        val shown = texts(main)
        // The stub account starts with R$ 25,00 and one Visa card ending 1111.
        assertTrue(shown.toString(), shown.containsAll(listOf("Saldo", "R$ 25,00", "Cartões", "**** **** **** 1111", "Visa")))
        // Opened again from the menu, the wallet shows its pages anew.
        walletFromTheMenu(host, main)
        // Reopening must show the same texts, neither duplicated nor missing.
        assertEquals(shown, texts(main))
    }

    @Test
    fun registeringACardSendsItAndListsTheMaskedNumber() = AppHost().use { host ->
        val main = openWallet(host)
        // Page 1 of the wallet pager holds the cards list and "Novo cartão".
        main.findViewById<ViewPager>(R.id.container).currentItem = 1
        tap(main.window.decorView, "Novo cartão")
        val form = host.runUntilScreen(RegisterCardActivity::class.java)
        form.findViewById<EditText>(R.id.tiedit_name_card).setText("ANA TESTE")
        form.findViewById<EditText>(R.id.tiedit_number_card).setText("5555555555554444")
        form.findViewById<EditText>(R.id.tiedit_expires).setText("1230")
        form.findViewById<EditText>(R.id.tiedit_security_code).setText("123")
        // The number field regroups the digits into blocks of four as they are typed.
        assertEquals("5555 5555 5555 4444", form.findViewById<EditText>(R.id.tiedit_number_card).text.toString())
        // A pause on the way (the screen turned off) leaves the form able to send.
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(form); callActivityOnResume(form) }
        form.findViewById<View>(R.id.bt_register_card).performClick()
        assertTrue(host.runUntil { form.isFinishing })
        // Returns to the wallet, which receives the form's result and lists the new card.
        back(host, main)

        val stored = account(host).cards.map { it.get("number").asString to it.get("brand").asString }
        // The gateway keeps only the masked number and sets the brand, Mastercard for this number.
        assertEquals(listOf("**** **** **** 1111" to "Visa", "**** **** **** 4444" to "Mastercard"), stored)
        assertTrue(texts(main).containsAll(listOf("**** **** **** 4444", "Mastercard")))
    }

    @Test
    fun theCardFormChecksTheExpiryAndShowsTheGatewayRefusalOfABadNumber() = AppHost().use { host ->
        val main = openWallet(host)
        main.findViewById<ViewPager>(R.id.container).currentItem = 1
        tap(main.window.decorView, "Novo cartão")
        val form = host.runUntilScreen(RegisterCardActivity::class.java)
        val button = form.findViewById<View>(R.id.bt_register_card)
        form.findViewById<EditText>(R.id.tiedit_name_card).setText("ANA TESTE")
        form.findViewById<EditText>(R.id.tiedit_number_card).setText("4111111111111112")
        form.findViewById<EditText>(R.id.tiedit_security_code).setText("123")
        // The form's own check: month 13 is no date, so the field says so and the button stays off.
        val expires = form.findViewById<EditText>(R.id.tiedit_expires)
        expires.setText("1330")
        // Month 13 sets the field error and disables the button.
        assertEquals("Data inválida", expires.error?.toString())
        assertFalse(button.isEnabled)

        // The field is cleared before the valid date is typed.
        expires.setText("")
        expires.setText("1230")
        assertTrue(button.isEnabled)
        button.performClick()
        assertTrue(host.runUntil { dialogTexts(host).isNotEmpty() })
        // The form passes its own checks, so this message comes from the gateway's refusal.
        assertTrue(dialogTexts(host).toString(), dialogTexts(host).contains("Número de cartão inválido."))
        // The form stays open for a correction, and the account keeps only its one stored card.
        assertFalse(form.isFinishing)
        assertEquals(1, account(host).cards.size)
    }

    @Test
    fun aCardIsMadeTheDefaultByTappingItAndRemovedWithItsButton() = AppHost().use { host ->
        account(host).cards += JsonObject().apply {
            addProperty("cardtoken", "CARD-2"); addProperty("number", "**** **** **** 4444"); addProperty("brand", "Mastercard")
            addProperty("image", ""); addProperty("defaultCard", false); addProperty("isCorporative", false)
        }
        val main = openWallet(host)
        main.findViewById<ViewPager>(R.id.container).currentItem = 1
        val list = main.findViewById<RecyclerView>(R.id.cards_list_recyclerview)

        cardRow(list, "**** **** **** 4444").findViewById<View>(R.id.cv_pass).performClick()
        host.runUntil(1) { false }
        assertTrue(dialogTexts(host).toString(), dialogTexts(host).contains("Deseja tornar este cartão o principal?"))
        // btn_yes in the confirmation dialog sends the default change to the gateway.
        host.latestDialog!!.findViewById<View>(R.id.btn_yes).performClick()
        assertTrue(host.runUntil { account(host).cards.first { it.get("cardtoken").asString == "CARD-2" }.get("defaultCard").asBoolean })
        // Only one card is the default: making CARD-2 the default clears CARD-1.
        assertFalse(account(host).cards.first { it.get("cardtoken").asString == "CARD-1" }.get("defaultCard").asBoolean)

        host.runUntil(1) { false }
        // The row is looked up again after the list has refreshed.
        cardRow(list, "**** **** **** 1111").findViewById<View>(R.id.iv_remove_card).performClick()
        host.runUntil(1) { false }
        assertTrue(dialogTexts(host).toString(), dialogTexts(host).contains("Deseja remover este cartão?"))
        host.latestDialog!!.findViewById<View>(R.id.btn_yes).performClick()
        assertTrue(host.runUntil { account(host).cards.size == 1 })
        host.runUntil(1) { false }
        assertEquals(listOf("CARD-2"), account(host).cards.map { it.get("cardtoken").asString })
        // Both the gateway and the screen lose the removed card.
        assertFalse(texts(main).contains("**** **** **** 1111"))
        assertTrue(texts(main).contains("**** **** **** 4444"))
    }

    @Test
    fun aCardChargeDeclinedByTheBillingServiceIsShownAndTheBalanceStays() = AppHost().use { host ->
        val main = openWallet(host)
        val confirm = confirmTwentyReais(host, main)
        choosePayment(host, confirm) { turn ->
            // OK before choosing credit or debit only asks for a choice.
            cardRow(turn.findViewById(R.id.turn_card_recyclerview), "**** **** **** 1111").findViewById<View>(R.id.cv_pass).performClick()
            (host.latestDialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            host.runUntil(1) { false }
            // It only shows a toast and keeps the screen open.
            assertEquals("Selecione uma opção", ShadowToast.getTextOfLatestToast())
            assertFalse(turn.isFinishing)
            cardAs(host, turn, 0)
        }
        // The confirmation shows the chosen card and mode as "number - Crédito".
        assertTrue(texts(confirm).toString(), texts(confirm).contains("**** **** **** 1111 - Crédito"))

        confirm.findViewById<View>(R.id.bt_buy_assinature).performClick()
        assertTrue(host.runUntil { dialogTexts(host).isNotEmpty() })
        assertTrue(dialogTexts(host).toString(), dialogTexts(host).containsAll(listOf("Pagamento recusado",
            "A operadora do cartão 1111 recusou a cobrança de R$ 20,00 (Créditos R$ 20,00).")))
        // A declined charge leaves the balance at 25.
        assertEquals(25.0, account(host).balance, 0.001)
        assertFalse(confirm.isFinishing)
    }

    @Test
    fun aCardChargeApprovedRaisesTheBalanceShownInTheWallet() = AppHost().use { host ->
        GatewayServer.paymentsApproved = true
        val main = openWallet(host)
        val confirm = confirmTwentyReais(host, main)
        // The purchase screen sits just under the confirmation on the stack.
        val buy = host.screens[host.screens.size - 2]
        choosePayment(host, confirm) { turn -> cardAs(host, turn, 0) }
        confirm.findViewById<View>(R.id.bt_buy_assinature).performClick()
        assertTrue(host.runUntil { confirm.isFinishing })
        // 25 + 20 = 45 after the approved charge.
        assertEquals(45.0, account(host).balance, 0.001)
        // The confirmation finishes with VOLTAR = 1 in its result.
        assertEquals(1, shadowOf(confirm).resultIntent.getIntExtra("VOLTAR", 0))
        back(host, buy)
        // The purchase screen closes in turn when it receives that result.
        assertTrue(buy.isFinishing)
        // Back on MainActivity, which switches to the map; the user it keeps has the new balance.
        back(host, main)
        // The stored user's credit text shows the new balance as "R$ 45,00".
        assertEquals("R$ 45,00", AppPreferences(main, "renvavex_pref").user!!.credit)
    }

    @Test
    fun aBankSlipIsIssuedPendingAndItsLineCanBeCopiedAndShared() = AppHost().use { host ->
        val main = openWallet(host)
        val confirm = confirmTwentyReais(host, main)
        choosePayment(host, confirm) { turn -> tap(turn.window.decorView, "Boleto") }
        confirm.findViewById<View>(R.id.bt_buy_assinature).performClick()
        val slip = host.runUntilScreen(BarcodeActivity::class.java)

        // Exactly one slip exists in the gateway; its payment line is what the screen, clipboard
        // and share must carry.
        val line = account(host).boletos.single().get("paymentNumber").asString
        assertTrue(texts(slip).toString(), texts(slip).containsAll(listOf("Boleto: Créditos R$ 20,00", "R$ 20,00", "Aguardando pagamento", line)))
        slip.findViewById<View>(R.id.btn_code_barcode).performClick()
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(line, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("Código copiado!", ShadowToast.getTextOfLatestToast())
        slip.findViewById<View>(R.id.btn_share).performClick()
        // Share starts a chooser that wraps an intent whose EXTRA_TEXT is the payment line.
        val chooser = shadowOf(slip).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(line, (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.getStringExtra(Intent.EXTRA_TEXT))
        // A pending slip does not add credit, so the balance stays at 25.
        assertEquals(25.0, account(host).balance, 0.001)
    }

    @Test
    fun aBankSlipAskedForOnAClosedScreenOpensNothing() = AppHost().use { host ->
        val confirm = confirmTwentyReais(host, openWallet(host))
        choosePayment(host, confirm) { turn -> tap(turn.window.decorView, "Boleto") }
        confirm.findViewById<View>(R.id.bt_buy_assinature).performClick()
        // The confirmation is destroyed before the slip response is handled.
        host.destroy(confirm)
        host.runUntil(2) { false }
        // A response arriving after that must start no slip screen.
        assertFalse(host.screens.any { it is BarcodeActivity })
    }

    @Test
    fun debitOpensTheBankPageWhoseEndReloadsTheInfoAndCloses() = AppHost().use { host ->
        val main = openWallet(host)
        val confirm = confirmTwentyReais(host, main)
        choosePayment(host, confirm) { turn -> cardAs(host, turn, 1) }
        assertTrue(texts(confirm).contains("**** **** **** 1111 - Débito"))
        confirm.findViewById<View>(R.id.bt_buy_assinature).performClick()
        val bank = host.runUntilScreen(BrowserActivity::class.java)

        // What the WebView does: load the gateway's page, whose script calls the bridge.
        val webView = bank.findViewById<WebView>(R.id.webView)
        // The gateway's debit page is loaded in the in-app browser.
        val url = shadowOf(webView).lastLoadedUrl
        assertTrue(url, url.contains("debit.aspx"))
        val page = URL(url).readText()
        // The page's script does not run here, so the message it passes to the Android bridge is
        // read out of the page text.
        val message = Regex("Android.showToast\\('([^']*)'\\)").find(page)!!.groupValues[1]
        assertEquals("Pagamento de R$ 20,00 não aprovado pelo banco.", message)
        val bridge = shadowOf(webView).getJavascriptInterface("Android")
        // The bridge method is then called by reflection, as the page's script would call it.
        bridge.javaClass.getDeclaredMethod("showToast", String::class.java).apply { isAccessible = true }.invoke(bridge, message)

        assertTrue(host.runUntil { dialogTexts(host).contains(message) })
        (host.latestDialog as com.afollestad.materialdialogs.MaterialDialog)
            .getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick()
        assertTrue(bank.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(bank).resultCode)
        back(host, confirm)
        // That result makes the confirmation finish too.
        assertTrue(confirm.isFinishing)
        // The bank did not approve the debit, so the balance stays at 25.
        assertEquals(25.0, account(host).balance, 0.001)
    }

    @Test
    fun theInternalWalletScreenShowsTheStoredWalletBalance() = AppHost().use { host ->
        host.storeLogin("tok-ana-1001")
        host.launch()
        host.runUntilScreen(MainActivity::class.java)
        // Started directly, without the menu, after the main screen has loaded the stored login.
        val screen = host.start(SaldoRenvavexActivity::class.java)
        // It shows the same R$ 25,00 balance as the wallet.
        assertEquals("R$ 25,00", screen.findViewById<TextView>(R.id.tv_credits_renvavex).text.toString())
    }
}
