/*
 * Drives the pass, fare and bike-reservation screens end to end under Robolectric, against the
 * gateway state held by AppHost. Each test opens a host with use, stores a login token, waits for
 * MainActivity and only then starts the screen under test, so the data loaded at login is in place
 * when that screen reads it. Going back is rebuilt by hand in one of two ways. Either a finished
 * child is popped from host.screens and its result is handed to the parent through the Robolectric
 * shadow, or a parent is resumed through the controller the host kept. Assertions read the texts
 * visible on screen or in the top dialog, and the account the gateway changed.
 */
package br.com.renvavex.plataformamobc

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.forms.AppConstants
import app.model.Option
import app.model.Rate
import app.prefs.AppPreferences
import app.parking.model.PaymentMode
import app.ui.adapters.BikeListAdapter
import app.ui.options.OptionsFragment
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.bike.ChooseBikeActivity
import br.com.renvavex.plataformamobc.ui.activities.buypass.BuyPassActivity
import br.com.renvavex.plataformamobc.ui.activities.buypass.ConfirmBuyActivity
import br.com.renvavex.plataformamobc.ui.activities.main.MainActivity
import br.com.renvavex.plataformamobc.ui.activities.selfie.SelfieActivity
import br.com.renvavex.plataformamobc.ui.activities.status.StatusBlockActivity
import br.com.renvavex.plataformamobc.ui.activities.turncard.TurnCardActivity
import br.com.renvavex.plataformamobc.ui.activities.webview.BrowserActivity
import br.com.renvavex.plataformamobc.ui.fragments.dialog.ImageBUActivity
import br.com.renvavex.plataformamobc.ui.fragments.rate.RateActivity
import br.com.renvavex.plataformamobc.ui.fragments.ticket.TabTicketActivity
import br.com.renvavex.plataformamobc.ui.fragments.wallet.SubTabTicketActivity
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

/**
 * Bike passes and fares (issue 8) for Ana's stored login: TabTicketActivity and RateActivity are
 * started as the host would (no mobfacil menu reaches them); the purchase screen from their "new pass".
 */
@RunWith(RobolectricTestRunner::class)
class PassesTest {

    /**
     * Collects every visible text under the activity's decor view through AppHost.visibleTexts;
     * the assertions print this list as their failure message.
     */
    private fun texts(a: Activity) = AppHost.visibleTexts(a.window.decorView)
    /**
     * Returns the texts of the latest dialog, or an empty list when there is no dialog or it is no
     * longer showing, so waits on isNotEmpty hold only while a dialog is on screen.
     */
    private fun dialogTexts(host: AppHost) = host.latestDialog?.takeIf { it.isShowing }?.let { AppHost.visibleTexts(it.window!!.decorView) } ?: emptyList()
    /**
     * Returns the account with global id 1001 in the gateway state; first throws if it is absent.
     * Tests change its balance or flags before login so the screens load the changed values.
     */
    private fun account(host: AppHost) = host.gateway.state.accounts.first { it.globalId == "1001" }
    /**
     * Looks up a ticket of that account by its ticketToken property; tests read it back after each
     * action to see what the gateway stored.
     */
    private fun ticket(host: AppHost, token: String) = account(host).tickets.first { it.get("ticketToken").asString == token }

    /**
     * Emulates the platform returning from a child screen. The top of host.screens must be the
     * child and already finishing, and its result code and intent reach the parent's
     * onActivityResult through the shadow.
     */
    private fun back(host: AppHost, parent: Activity) {
        val child = host.screens.removeAt(host.screens.size - 1)
        assertTrue(child.isFinishing)
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        // A condition that is never true makes runUntil serve only for the work it lets run; its
        // result is ignored.
        host.runUntil(1) { false }
    }

    /**
     * Ana's device reaches MainActivity (ws4 stores her user, passes and rates), then [screen] is
     * started by AppHost.start, which keeps its controller so that it can be resumed later.
     */
    private fun <T : Activity> startAfterLogin(host: AppHost, screen: Class<T>): T {
        // The token is stored before launch so that launching reaches MainActivity, which
        // runUntilScreen waits for.
        host.storeLogin("tok-ana-1001")
        host.launch()
        host.runUntilScreen(MainActivity::class.java)
        // Lets the work begun by MainActivity settle before the screen under test starts.
        host.runUntil(1) { false }
        val started = host.start(screen)
        host.runUntil(2) { false }
        return started
    }

    private fun passRow(screen: Activity, title: String): View {
        val list = screen.findViewById<RecyclerView>(R.id.pass_list_recyclerview)
        // RecyclerView creates view holders only during layout, so the list is measured and laid
        // out at a fixed 1080 by 1920 size. Without this, findViewHolderForAdapterPosition returns
        // null and the !! below fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // Rows are matched on their title text and the first match wins; no match fails with the
        // screen's texts in the message.
        for (i in 0 until list.adapter!!.itemCount) {
            val row = list.findViewHolderForAdapterPosition(i)!!.itemView
            if (row.findViewById<TextView>(R.id.tv_title_ticket).text == title) return row
        }
        error("no pass $title in ${texts(screen)}")
    }

    /** The payment row of ConfirmBuyActivity → the picker → "Créditos". */
    private fun payWithCredits(host: AppHost, confirm: ConfirmBuyActivity) {
        confirm.findViewById<View>(R.id.cl_option_pay).performClick()
        val picker = host.runUntilScreen(TurnCardActivity::class.java)
        picker.findViewById<View>(R.id.cl_credito).performClick()
        // The picker finishes itself after the choice; back asserts this before handing its result
        // to the confirm screen.
        back(host, confirm)
    }

    /** Types [station] in the station prompt on top and confirms: ws28, then ChooseBikeActivity. */
    private fun answerStation(host: AppHost, station: String): ChooseBikeActivity {
        // The prompt must be the latest dialog and a MaterialDialog with an input field, or the
        // cast and !! fail.
        val prompt = host.latestDialog as MaterialDialog
        prompt.inputEditText!!.setText(station)
        prompt.getActionButton(DialogAction.POSITIVE).performClick()
        return host.runUntilScreen(ChooseBikeActivity::class.java)
    }

    private fun chooseBike(host: AppHost, screen: ChooseBikeActivity, position: Int) {
        // Callers give 1-based positions, so position 2 picks adapter row 1. The click goes to the
        // bike image, and the wait ends once a fragment tagged bike_success is added.
        val list = screen.findViewById<RecyclerView>(R.id.rv_bikes)
        (list.findViewHolderForAdapterPosition(position - 1) as BikeListAdapter.BikeViewHolder).bikeImage.performClick()
        assertTrue(host.runUntil { screen.supportFragmentManager.findFragmentByTag("bike_success") != null })
    }

    /** Back from another screen: the list screen resumes (and TicketFragment reloads, ws29). */
    private fun resume(host: AppHost, screen: Activity) {
        // Screens above the target are dropped from host.screens without being finished. Its
        // controller then runs pause and resume so that onResume fires again.
        while (host.current !== screen) host.screens.removeAt(host.screens.size - 1)
        host.controllers.getValue(screen).pause().resume()
        host.runUntil(2) { false }
    }

    /**
     * The confirm screen shows the default pass at R$ 5,00 and a credit balance of R$ 25,00.
     * Buying it leaves 20,00, and the new daily pass is listed after the monthly pass the account
     * already had.
     */
    @Test
    fun buyingTheDefaultPassWithCreditsSpendsTheBalanceAndListsThePass() = AppHost().use { host ->
        val tabs = startAfterLogin(host, TabTicketActivity::class.java)
        tabs.findViewById<View>(R.id.bt_new_pass).performClick()
        val confirm = host.runUntilScreen(ConfirmBuyActivity::class.java)
        host.runUntil(1) { false }
        assertTrue(texts(confirm).toString(), texts(confirm).containsAll(listOf("Passe diário", "Viagens de até 60 minutos durante 24 horas", "R$ 5,00")))

        payWithCredits(host, confirm)
        assertTrue(texts(confirm).toString(), texts(confirm).containsAll(listOf("Usar meus créditos", "R$ 25,00")))
        confirm.findViewById<View>(R.id.bt_buy_assinature).performClick()
        assertTrue(host.runUntil { confirm.isFinishing })
        // 25.0 − 5.0 = 20.0, compared with a tolerance of 0.001 because the balance is a Double.
        assertEquals(20.0, account(host).balance, 0.001)
        assertEquals(listOf("Passe mensal", "Passe diário"), account(host).tickets.map { it.get("title").asString })

        // The list shows the new pass only after the screen resumes and reloads.
        resume(host, tabs)
        assertTrue(texts(tabs).toString(), texts(tabs).contains("Passe diário"))
    }

    /**
     * The screen is destroyed right after the buy click, before the reply is processed. Handling
     * that reply must not call finish on it, which the false isFinishing shows.
     */
    @Test
    fun aPurchaseScreenClosedRightAfterBuyingGetsNoAnswer() = AppHost().use { host ->
        val tabs = startAfterLogin(host, TabTicketActivity::class.java)
        tabs.findViewById<View>(R.id.bt_new_pass).performClick()
        val confirm = host.runUntilScreen(ConfirmBuyActivity::class.java)
        payWithCredits(host, confirm)
        confirm.findViewById<View>(R.id.bt_buy_assinature).performClick()
        host.destroy(confirm)
        host.runUntil(2) { false }
        // The answer would finish the screen that is already gone.
        assertFalse(confirm.isFinishing)
    }

    /**
     * The balance is set to 1.0 before login so the confirm screen sees it. The 5,00 pass is
     * refused in a dialog quoting both amounts, the screen stays open and the account keeps its
     * single ticket.
     */
    @Test
    fun aPassThatTheBalanceDoesNotCoverIsRefused() = AppHost().use { host ->
        account(host).balance = 1.0
        val tabs = startAfterLogin(host, TabTicketActivity::class.java)
        tabs.findViewById<View>(R.id.bt_new_pass).performClick()
        val confirm = host.runUntilScreen(ConfirmBuyActivity::class.java)
        payWithCredits(host, confirm)
        confirm.findViewById<View>(R.id.bt_buy_assinature).performClick()
        assertTrue(host.runUntil { dialogTexts(host).isNotEmpty() })
        assertTrue(dialogTexts(host).toString(), dialogTexts(host).containsAll(listOf("Saldo insuficiente",
            "Seu saldo de R$ 1,00 não cobre Passe diário (R$ 5,00).")))
        assertFalse(confirm.isFinishing)
        assertEquals(1, account(host).tickets.size)
    }

    /**
     * With selfieRequired set, a SelfieActivity opens over the confirm screen. Finishing the
     * selfie without setting a result, and passing that back, makes the confirm screen finish too.
     */
    @Test
    fun aRequiredSelfieIsAskedForOnResumeAndCancellingItLeavesThePurchase() = AppHost().use { host ->
        account(host).selfieRequired = true
        val tabs = startAfterLogin(host, TabTicketActivity::class.java)
        tabs.findViewById<View>(R.id.bt_new_pass).performClick()
        // ConfirmBuyActivity's resume sends ws27, whose user asks for the selfie.
        val selfie = host.runUntilScreen(SelfieActivity::class.java)
        // The confirm screen is second from the top, just under the selfie.
        val confirm = host.screens[host.screens.size - 2] as ConfirmBuyActivity
        selfie.finish()
        back(host, confirm)
        assertTrue(confirm.isFinishing)
    }

    /**
     * The popup's tv_resume_button_not_now view opens the rules page and bt_resume_regularize_now
     * opens the purchase. The page is removed from host.screens by hand before the second click.
     */
    @Test
    fun theBuyPopupScreenLeadsToThePurchaseOrToItsLink() = AppHost().use { host ->
        val popup = startAfterLogin(host, StatusBlockActivity::class.java)
        assertTrue(texts(popup).toString(), texts(popup).containsAll(listOf("Compre seu passe", "Pedale pela cidade com um passe MobFácil.",
            "Comprar passe", "Dúvidas? Saiba mais sobre os passes.")))
        popup.findViewById<View>(R.id.tv_resume_button_not_now).performClick()
        val page = host.runUntilScreen(BrowserActivity::class.java)
        assertTrue(page.intent.getStringExtra("url")!!.endsWith("page/regras"))

        host.screens.remove(page)
        popup.findViewById<View>(R.id.bt_resume_regularize_now).performClick()
        host.runUntilScreen(ConfirmBuyActivity::class.java)
        // Unit makes the block given to use end in Unit rather than the activity that
        // runUntilScreen returns.
        Unit
    }

    /**
     * Row 2 of the rate list is the third rate; its result intent carries BIKEBU with
     * PaymentMode.TARIFF. Back on the confirm screen, the rate shows at R$ 4,00 and a card dialog
     * opens. Its help icon opens ImageBUActivity, and its btn_no button leaves the typed card text
     * in tv_title_date_expires.
     */
    @Test
    fun aTransportCardRatePickedInTheRateListAsksForTheCardAndItsHelp() = AppHost().use { host ->
        val confirm = startAfterLogin(host, ConfirmBuyActivity::class.java)
        // Nothing in the tree starts the rate list: here the purchase screen asks for it.
        confirm.startActivityForResult(Intent(confirm, BuyPassActivity::class.java), AppConstants.BOX_COUNT)
        val rates = host.runUntilScreen(BuyPassActivity::class.java)
        assertTrue(texts(rates).toString(), texts(rates).containsAll(listOf("Passe diário", "Passe mensal", "Passe Bilhete Único")))
        val list = rates.findViewById<RecyclerView>(R.id.buy_pass_recyclerview)
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // The rate screen sets its result on the click; it is read through the shadow before back
        // delivers it.
        val result = shadowOf(rates).resultIntent
        assertEquals(PaymentMode.TARIFF, result.getSerializableExtra(AppConstants.EXTRA_PAYMENT_KEY))
        assertEquals("BIKEBU", result.getParcelableExtra<Rate>(AppConstants.RATES_TAB)!!.rateToken)

        back(host, confirm)
        assertTrue(texts(confirm).toString(), texts(confirm).containsAll(listOf("Passe Bilhete Único", "R$ 4,00")))
        assertTrue(host.runUntil { dialogTexts(host).isNotEmpty() })
        val bu = host.latestDialog!!
        bu.findViewById<View>(R.id.iv_help).performClick()
        host.runUntilScreen(ImageBUActivity::class.java)
        bu.findViewById<EditText>(R.id.edt_description).setText("Bilhete 1234")
        bu.findViewById<View>(R.id.btn_no).performClick()
        assertEquals("Bilhete 1234", confirm.findViewById<TextView>(R.id.tv_title_date_expires).text.toString())
    }

    @Test
    fun aProjectWithoutRatesGetsAnEmptyRateList() = AppHost().use { host ->
        val confirm = startAfterLogin(host, ConfirmBuyActivity::class.java)
        // zaeRates is cleared in the stored bike project before the rate list starts. The list
        // then has no rates, so its empty view shows instead of the RecyclerView.
        AppPreferences(confirm, "renvavex_pref").run { setBikeProject(getBikeProject().apply { zaeRates = null }) }
        confirm.startActivityForResult(Intent(confirm, BuyPassActivity::class.java), AppConstants.BOX_COUNT)
        val rates = host.runUntilScreen(BuyPassActivity::class.java)
        assertTrue(rates.findViewById<View>(R.id.cl_without_ticket).isShown)
        assertFalse(rates.findViewById<View>(R.id.buy_pass_recyclerview).isShown)
    }

    /**
     * A daily pass with token TCK-DAY is added before login, next to the monthly pass TCK-5001.
     * Turning renewal on for the monthly pass is stored as ON; for the daily pass a refusal dialog
     * appears and the pass stays NOT_APPLICABLE.
     */
    @Test
    fun thePassesListAndTheirAutomaticRenewalWhichADailyPassRefuses() = AppHost().use { host ->
        val state = host.gateway.state
        account(host).tickets += state.newTicket(state.bikeRates.first { it.get("rateToken").asString == "BIKE1D" })
            .apply { addProperty("ticketToken", "TCK-DAY") }
        val tabs = startAfterLogin(host, TabTicketActivity::class.java)
        assertTrue(texts(tabs).toString(), texts(tabs).containsAll(listOf("Passe mensal", "Passe diário", "AVAILABLE")))

        passRow(tabs, "Passe mensal").findViewById<View>(R.id.sc_renew).performClick()
        assertTrue(host.runUntil { ticket(host, "TCK-5001").get("renewType").asString == "ON" })

        passRow(tabs, "Passe diário").findViewById<View>(R.id.sc_renew).performClick()
        assertTrue(host.runUntil { dialogTexts(host).isNotEmpty() })
        assertTrue(dialogTexts(host).toString(), dialogTexts(host).contains("Este passe não permite renovação automática."))
        assertEquals("NOT_APPLICABLE", ticket(host, "TCK-DAY").get("renewType").asString)
    }

    /**
     * Station 3 and bike position 2 store the ticket as RESERVED at _position 2. After a resume
     * the same button reads Cancelar reserva, and confirming its alert returns the ticket to
     * AVAILABLE and the button to Reservar.
     */
    @Test
    fun reservingABikeAtAStationThenCancellingTheReservation() = AppHost().use { host ->
        val tabs = startAfterLogin(host, TabTicketActivity::class.java)
        passRow(tabs, "Passe mensal").findViewById<View>(R.id.btn_reservar).performClick()
        host.runUntil(1) { false }
        assertTrue(dialogTexts(host).toString(), dialogTexts(host).contains("Digite o número da estação para retirar a bicicleta"))
        val bikes = answerStation(host, "3")
        assertTrue(texts(bikes).toString(), texts(bikes).containsAll(listOf("Avenida Paulista", "Escolha a bicicleta que deseja reservar")))
        chooseBike(host, bikes, 2)
        assertEquals("RESERVED", ticket(host, "TCK-5001").get("_state").asString)
        assertEquals(2L, ticket(host, "TCK-5001").get("_position").asLong)
        assertTrue(dialogTexts(host).toString(), dialogTexts(host).contains("Bicicleta da posição 2 reservada."))

        resume(host, tabs)
        passRow(tabs, "Passe mensal").findViewById<View>(R.id.btn_reservar).let {
            assertEquals("Cancelar reserva", (it as TextView).text.toString())
            it.performClick()
        }
        (host.latestDialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(host.runUntil { ticket(host, "TCK-5001").get("_state").asString == "AVAILABLE" })
        // Lets the list redraw after the state change before its texts are read.
        host.runUntil(1) { false }
        assertTrue(texts(tabs).toString(), texts(tabs).contains("Reservar"))
    }

    /**
     * Withdrawing bike position 1 at station 3 stores the ticket as TRIP with _bike 301.
     */
    @Test
    fun withdrawingABikeAtAStationStartsTheTrip() = AppHost().use { host ->
        val tabs = startAfterLogin(host, TabTicketActivity::class.java)
        passRow(tabs, "Passe mensal").findViewById<View>(R.id.btn_retirar).performClick()
        host.runUntil(1) { false }
        // One station prompt, not one on top of another.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.isShowing })
        val bikes = answerStation(host, "3")
        assertTrue(texts(bikes).toString(), texts(bikes).contains("Escolha a bicicleta que deseja retirar"))
        chooseBike(host, bikes, 1)
        assertEquals("TRIP", ticket(host, "TCK-5001").get("_state").asString)
        assertEquals(301L, ticket(host, "TCK-5001").get("_bike").asLong)
    }

    /**
     * The R$ 3,00 open fare is opened from its card view and reaches the confirm screen carrying
     * the OR-1 token. Paid with credits, it takes the balance from 25,00 to 22,00 and empties the
     * account's open rates; after a resume the fare is gone from the list.
     */
    @Test
    fun anOpenFareIsPaidFromTheBalanceAndLeavesTheList() = AppHost().use { host ->
        val fares = startAfterLogin(host, RateActivity::class.java)
        assertTrue(texts(fares).toString(), texts(fares).containsAll(listOf("Tarifa de atraso na devolução da bicicleta", "05/01/2024", "R$ 3,00")))
        val list = fares.findViewById<RecyclerView>(R.id.pass_list_recyclerview)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.cv_pass).performClick()
        val confirm = host.runUntilScreen(ConfirmBuyActivity::class.java)
        assertEquals("OR-1", confirm.intent.getParcelableExtra<app.model.OpenRate>(AppConstants.OPEN_RATE_ACTION)!!.openRatesToken)

        payWithCredits(host, confirm)
        confirm.findViewById<View>(R.id.bt_buy_assinature).performClick()
        assertTrue(host.runUntil { confirm.isFinishing })
        assertEquals(22.0, account(host).balance, 0.001)
        assertTrue(account(host).openRates.isEmpty())

        resume(host, fares)
        assertFalse(texts(fares).contains("Tarifa de atraso na devolução da bicicleta"))
    }

    /**
     * The Rx computation scheduler is replaced by a TestScheduler, so the screen's periodic
     * refresh runs only when the test advances it. The finally block restores the default handler
     * even when an assertion fails.
     */
    @Test
    fun theSubTabScreenRefreshesItsPassesWhileOpenAndItsUpArrowClosesIt() = AppHost().use { host ->
        // The screen's refresh clock (Rx computation time) is driven here.
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            host.storeLogin("tok-ana-1001")
            host.launch()
            val main = host.runUntilScreen(MainActivity::class.java)
            // This flavor's option grid hides "my passes" (id 6): its entry is tapped as the grid would.
            main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.nav_option
            lateinit var options: OptionsFragment
            // check fails if the fragment tagged OptionFragment never gets a view; the lateinit is
            // filled by the also inside the wait.
            check(host.runUntil { (main.supportFragmentManager.findFragmentByTag("OptionFragment") as? OptionsFragment)?.takeIf { it.view != null }?.also { options = it } != null })
            options.onItemClick(options.requireView(), Option(id = 6))
            val sub = host.runUntilScreen(SubTabTicketActivity::class.java)
            assertTrue(host.runUntil { texts(sub).containsAll(listOf("Passe mensal", "Reservar")) })

            // A pass bought elsewhere shows with the next refresh (ws29, 30 seconds on).
            val state = host.gateway.state
            account(host).tickets += state.newTicket(state.bikeRates.first { it.get("rateToken").asString == "BIKE1D" })
            // Before the clock moves, the new pass must not be shown, so its later appearance can
            // only come from the timed refresh.
            host.runUntil(1) { false }
            assertFalse(texts(sub).contains("Passe diário"))
            // Advancing the clock by 30 seconds fires the refresh.
            clock.advanceTimeBy(30, TimeUnit.SECONDS)
            assertTrue(host.runUntil { texts(sub).contains("Passe diário") })

            // The up arrow is the first ImageButton child of the toolbar; clicking it must finish
            // the screen.
            val toolbar = sub.findViewById<Toolbar>(R.id.toolbar)
            (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
            assertTrue(sub.isFinishing)
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null)
        }
    }
}
