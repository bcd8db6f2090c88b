/*
 * Tests street parking purchase screens by starting ConfirmBuyZaeActivity and
 * ConfirmNewBuyZaeActivity with the extras the map card would pass. anaVehicle logs the test
 * account in, then reads its car from the stored vehicle list. The confirm screen hands the rate
 * and payment choice to ZaeRateActivity and TurnCardActivity, whose results come back through
 * returnResult. After buying, the gateway account (balance, _usage minutes and end) and the stored
 * vehicle are checked, along with the alarm or WorkManager reminder that follows. The companion
 * fields the screens keep and the AlarmScheduler flags are reset after each test.
 */
package br.com.renvavex.plataformamobc

import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.alarm.AlarmScheduler
import app.forms.AppConstants
import app.model.Vehicle
import app.parking.model.PaymentMethod
import app.parking.model.PaymentMode
import app.parking.model.TicketAction
import app.parking.model.TicketOperation
import app.prefs.AppPreferences
import app.ui.parking.ActiveParkingSheet
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.billet.BarcodeActivity
import br.com.renvavex.plataformamobc.ui.activities.buyrate.ConfirmBuyZaeActivity
import br.com.renvavex.plataformamobc.ui.activities.buyrate.ConfirmNewBuyZaeActivity
import br.com.renvavex.plataformamobc.ui.activities.buyrate.ZaeRateActivity
import br.com.renvavex.plataformamobc.ui.activities.main.MainActivity
import br.com.renvavex.plataformamobc.ui.activities.splash.SplashActivity
import br.com.renvavex.plataformamobc.ui.activities.turncard.TurnCardActivity
import br.com.renvavex.plataformamobc.ui.activities.webview.BrowserActivity
import com.google.gson.JsonObject
import com.ncorti.slidetoact.SlideToActView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.WorkManagerInitializer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Street parking (issue 9, jobs 22-25). The car map's vehicle card opens the confirm screen
 * (VehiclesTest reaches it by picking a vehicle); here the screens are started the way that card
 * starts them: the vehicle (from ws4), and for the map's activate choice ATIVAR_RENOVAR and
 * EXTRA_PARKING_TYPE_ENUM.
 */
@RunWith(RobolectricTestRunner::class)
class ParkingTest {

    /**
     * Without these resets, a later test in the same process would start with the previous rate,
     * payment code, payment mode and alarm setup.
     */
    @After
    fun clearScreenState() {
        // The confirm screens keep the user's choices in companion state, as the app does between visits.
        ConfirmBuyZaeActivity.selectedRate = null
        ConfirmBuyZaeActivity.paymentCode = ""
        ConfirmBuyZaeActivity.currentPaymentMode = PaymentMode.DEFAULT
        ConfirmNewBuyZaeActivity.selectedRate = null
        ConfirmNewBuyZaeActivity.paymentType = ""
        ConfirmNewBuyZaeActivity.currentPaymentMode = PaymentMode.DEFAULT
        // The AlarmScheduler flags are reset as well, so each test sets up its own scheduling.
        AlarmScheduler.enabled = false
        AlarmScheduler.initialized = false
    }

    /**
     * Each access opens a new AppPreferences, so every read reflects what the app has stored by
     * then.
     */
    private val ana get() = RuntimeEnvironment.getApplication().let { AppPreferences(it, "renvavex_pref") }

    private fun AppHost.anaVehicle(): Vehicle {
        storeLogin("tok-ana-1001")
        launch()
        runUntilScreen(MainActivity::class.java)
        // By the time MainActivity is on top, the vehicle list holds the car. first throws if
        // plate ABC1D23 is missing.
        return ana.getVehicleList().first { it.licensePlate == "ABC1D23" }
    }

    /**
     * The !! throws if the gateway has no account for the token.
     */
    private fun account(host: AppHost) = host.gateway.state.tokens["tok-ana-1001"]!!
    /**
     * _usage is absent until parking has started, so this returns null before any purchase.
     */
    private fun usage(host: AppHost): JsonObject? = account(host).vehicles.first().get("_usage")?.asJsonObject

    /** The map's "activate" choice, or (fromMap false) the screen with its alarm switch shown. */
    private fun AppHost.confirmScreen(vehicle: Vehicle, fromMap: Boolean = true): ConfirmBuyZaeActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ConfirmBuyZaeActivity::class.java)
            .putExtra(AppConstants.VEHICLE_KEY, vehicle)
            .putExtra("EXTRA_PARKING_TYPE_ENUM", TicketAction.ATIVAR as android.os.Parcelable)
        // Without ATIVAR_RENOVAR, the screen shows its alarm switch, as the reminder test needs.
        if (fromMap) intent.putExtra("ATIVAR_RENOVAR", TicketOperation.ATIVAR.code)
        val screen = start(ConfirmBuyZaeActivity::class.java, intent)
        // ws46: the window takes touches again once the rates have answered.
        check(runUntil { screen.window.attributes.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE == 0 })
        return screen
    }

    /** Hands the result of [screen] back to [caller], as the platform does when it finishes. */
    private fun AppHost.returnResult(caller: Activity, screen: Activity) {
        // The screen must already be finishing. It is then taken out of host.screens before its
        // result is delivered.
        assertTrue(screen.isFinishing)
        screens.remove(screen)
        // receiveResult passes the finished screen's result code and intent to the caller's
        // onActivityResult.
        shadowOf(caller).receiveResult(screen.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    private fun AppHost.chooseRate(confirm: ConfirmBuyZaeActivity, title: String) {
        confirm.findViewById<View>(R.id.cl_option_rate).performClick()
        val rates = runUntilScreen(ZaeRateActivity::class.java)
        val list = rates.findViewById<RecyclerView>(R.id.rv_list)
        // A fixed 1000x2000 layout binds every row, so each position below has a view holder.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        // Only the rates whose type holds the car's type letter are listed.
        val titles = (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_title_rate).text.toString()
        }
        // Exactly these two rates are listed, in this order.
        assertEquals(listOf("1 hora", "2 horas"), titles)
        // The row's help icon shows the rate's help text.
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.iv_help).performClick()
        val help = latestDialog!!
        assertTrue(AppHost.visibleTexts(help.window!!.decorView).contains("Vale por 2 horas na mesma vaga; depois, renove ou retire o veículo."))
        help.dismiss()
        // indexOf returns -1 for an unknown title, and the !! lookup would then throw.
        list.findViewHolderForAdapterPosition(titles.indexOf(title))!!.itemView.findViewById<View>(R.id.cl_rate).performClick()
        returnResult(confirm, rates)
        // The chosen rate's title appears on the confirm screen after the result arrives.
        assertEquals(title, confirm.findViewById<TextView>(R.id.tv_title_rate_options).text.toString())
    }

    /** Opens the payment picker; [pick] chooses there (or hands a result back itself). */
    private fun AppHost.choosePayment(confirm: ConfirmBuyZaeActivity, pick: (TurnCardActivity) -> Unit) {
        confirm.findViewById<View>(R.id.cl_option_pay).performClick()
        val picker = runUntilScreen(TurnCardActivity::class.java)
        // pick either taps a row in the picker or sets a result and finishes the picker itself.
        // Either way the picker must be finishing for returnResult.
        pick(picker)
        returnResult(confirm, picker)
    }

    @Test
    fun activateParkingWithAChosenRatePaidWithCredits() = AppHost().use { host ->
        val confirm = host.confirmScreen(host.anaVehicle())
        host.chooseRate(confirm, "2 horas")
        host.choosePayment(confirm) { it.findViewById<View>(R.id.cl_credito).performClick() }
        // Paying with credits shows the use_my_credits label.
        assertEquals(confirm.getString(R.string.use_my_credits), confirm.findViewById<TextView>(R.id.tv_label_card_pay).text.toString())
        confirm.findViewById<View>(R.id.bt_buy_zae).performClick()

        assertTrue(host.runUntil { confirm.isFinishing })
        // Worked cost: the account starts at 25.0, as the bank-slip test shows unchanged, and 2
        // horas costs 4.0, so 21.0 remains and 120 minutes are recorded.
        assertEquals(21.0, account(host).balance, 1e-9)
        assertEquals(120L, usage(host)!!.get("minutes").asLong)
        assertTrue(ana.getVehicleList().first().usage!!.actived)
        // The stored user's credit text uses a decimal comma.
        assertTrue(ana.getUser()!!.credit!!.contains("21,00"))
    }

    @Test
    fun activatingWithoutEnoughBalanceIsRefused() = AppHost().use { host ->
        val confirm = host.confirmScreen(host.anaVehicle())
        // The balance is lowered after the screen has opened, so it is the purchase that meets 3.0
        // against the 4.0 cost of 2 horas.
        account(host).balance = 3.0
        host.chooseRate(confirm, "2 horas")
        host.choosePayment(confirm) { it.findViewById<View>(R.id.cl_credito).performClick() }
        confirm.findViewById<View>(R.id.bt_buy_zae).performClick()

        assertTrue(host.runUntil { host.latestDialog?.isShowing == true })
        val texts = AppHost.visibleTexts(host.latestDialog!!.window!!.decorView)
        assertTrue(texts.toString(), texts.contains("Saldo insuficiente"))
        assertFalse(confirm.isFinishing)
        assertTrue(confirm.findViewById<View>(R.id.bt_buy_zae).isEnabled)
        // A refused purchase charges nothing and starts no usage.
        assertEquals(3.0, account(host).balance, 1e-9)
        assertEquals(null, usage(host))
    }

    @Test
    fun renewingReusesTheRunningRateAndExtendsTheParking() = AppHost().use { host ->
        val vehicle = host.anaVehicle()
        val first = host.confirmScreen(vehicle)
        host.chooseRate(first, "1 hora")
        host.choosePayment(first) { it.findViewById<View>(R.id.cl_credito).performClick() }
        first.findViewById<View>(R.id.bt_buy_zae).performClick()
        assertTrue(host.runUntil { first.isFinishing })

        // The map's "renew" choice on the refreshed vehicle: its running rate is taken and locked.
        val intent = Intent(RuntimeEnvironment.getApplication(), ConfirmBuyZaeActivity::class.java)
            .putExtra(AppConstants.VEHICLE_KEY, ana.getVehicleList().first())
            .putExtra("EXTRA_PARKING_TYPE_ENUM", TicketAction.RENOVAR as android.os.Parcelable)
            .putExtra("ATIVAR_RENOVAR", TicketOperation.RENOVAR.code)
        // The renew screen takes the running rate from the refreshed vehicle that the first
        // purchase stored.
        val renew = host.start(ConfirmBuyZaeActivity::class.java, intent)
        assertTrue(host.runUntil { renew.window.attributes.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE == 0 })
        assertEquals("1 hora", renew.findViewById<TextView>(R.id.tv_title_rate_options).text.toString())
        // The rate row is disabled, so the running rate cannot be changed.
        assertFalse(renew.findViewById<View>(R.id.cl_option_rate).isEnabled)
        host.choosePayment(renew) { it.findViewById<View>(R.id.cl_credito).performClick() }
        renew.findViewById<View>(R.id.bt_buy_zae).performClick()

        assertTrue(host.runUntil { renew.isFinishing })
        // Worked totals: 60 minutes plus 60 gives 120, and the balance goes 25.0, then 23.0, then
        // 21.0.
        assertEquals(120L, usage(host)!!.get("minutes").asLong)
        assertEquals(21.0, account(host).balance, 1e-9)
    }

    @Test
    fun debitOpensTheBankPageAndABankSlipTheBarcode() = AppHost().use { host ->
        val vehicle = host.anaVehicle()
        val confirm = host.confirmScreen(vehicle)
        host.chooseRate(confirm, "1 hora")
        // The picker's card row answers with the card and its debit/credit choice.
        host.choosePayment(confirm) { picker ->
            picker.setResult(Activity.RESULT_OK, Intent()
                .putExtra(AppConstants.EXTRA_PAYMENT_KEY, PaymentMode.CARD)
                .putExtra(AppConstants.CREDIT_CARD_KEY, ana.getCreditCards()!!.first())
                .putExtra(AppConstants.CARD_TYPE_KEY, PaymentMethod.DEBIT))
            picker.finish()
        }
        confirm.findViewById<View>(R.id.bt_buy_zae).performClick()
        val bank = host.runUntilScreen(BrowserActivity::class.java)
        // Debit opens the bank page and leaves one payment pending at the gateway.
        assertTrue(bank.intent.getStringExtra("url")!!.contains("debit.aspx?id="))
        assertEquals(1, host.gateway.state.pending.size)
        // The bank answers unpaid: nothing starts.
        assertEquals(null, usage(host))

        // A second confirm screen buys again for the same vehicle, this time by bank slip.
        val again = host.confirmScreen(vehicle)
        host.chooseRate(again, "1 hora")
        host.choosePayment(again) { picker ->
            picker.setResult(Activity.RESULT_OK, Intent().putExtra(AppConstants.EXTRA_PAYMENT_KEY, PaymentMode.BILLET))
            picker.finish()
        }
        again.findViewById<View>(R.id.bt_buy_zae).performClick()
        host.runUntilScreen(BarcodeActivity::class.java)
        val slip = account(host).boletos.single()
        assertEquals("Aguardando pagamento", slip.get("description").asString)
        // An unpaid slip is only recorded, so the balance stays at 25.0.
        assertEquals(25.0, account(host).balance, 1e-9)
    }

    @Test
    fun reminderBeforeParkingEndsPostsANotificationThatOpensSplash() = AppHost().use { host ->
        val confirm = host.confirmScreen(host.anaVehicle(), fromMap = false)
        // The alarm row: "10 minutes before".
        confirm.findViewById<View>(R.id.cl_alarm).performClick()
        val dialog = host.latestDialog as AlertDialog
        // Item 1 of the list is the choice that the trigger-time check below measures as 10
        // minutes.
        shadowOf(dialog.listView).performItemClick(1)
        assertTrue(confirm.findViewById<com.google.android.material.switchmaterial.SwitchMaterial>(R.id.cb_alarm).isChecked)
        host.chooseRate(confirm, "1 hora")
        host.choosePayment(confirm) { it.findViewById<View>(R.id.cl_credito).performClick() }
        confirm.findViewById<View>(R.id.bt_buy_zae).performClick()
        assertTrue(host.runUntil { confirm.isFinishing })
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Aviso agendado para "))

        val alarms = shadowOf(confirm.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // single() also requires exactly one scheduled alarm.
        val alarm = alarms.scheduledAlarms.single()
        val end = usage(host)!!.get("end").asLong
        // Worked timing: the alarm fires 10 × 60,000 = 600,000 ms before the usage end, allowing
        // up to 30 seconds of drift.
        assertTrue(Math.abs(end - 10 * 60_000L - alarm.triggerAtTime) < 30_000)

        // Sending the alarm's PendingIntent runs what the app scheduled, and that posts the
        // notification.
        alarm.operation!!.send()
        val notifications = shadowOf(confirm.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertTrue(host.runUntil { notifications.allNotifications.isNotEmpty() })
        val shown = shadowOf(notifications.allNotifications.single())
        assertEquals("Estacionamento terminando", shown.contentTitle)
        assertEquals("O estacionamento do veículo ABC1D23 termina em 10 minutos.", shown.contentText)
        val open = shadowOf(notifications.allNotifications.single().contentIntent).savedIntent
        // Tapping the notification opens SplashActivity.
        assertEquals(SplashActivity::class.java.name, open.component!!.className)
    }

    @Test
    fun newerFlowLoadsOptionsActivatesBySlidingToConfirmAndSetsItsReminder() = AppHost().use { host ->
        // The platform starts WorkManager's initializer, which the manifest declares (WorkManager
        // allows one start per process).
        try { WorkManager.getInstance(RuntimeEnvironment.getApplication()) } catch (e: IllegalStateException) {
            // This registers the initializer provider only when getInstance reports that
            // WorkManager is not yet set up.
            Robolectric.setupContentProvider(WorkManagerInitializer::class.java)
        }
        val vehicle = host.anaVehicle()
        val intent = Intent(RuntimeEnvironment.getApplication(), ConfirmNewBuyZaeActivity::class.java)
            .putExtra(AppConstants.VEHICLE_KEY, vehicle)
            .putExtra("EXTRA_PARKING_TYPE_ENUM", TicketAction.ATIVAR as android.os.Parcelable)
        val confirm = host.start(ConfirmNewBuyZaeActivity::class.java, intent)
        // ws47: the default payment option and its default rate are applied.
        assertTrue(host.runUntil { confirm.currentRate?.rateToken == "ZAE60" })
        assertEquals("Créditos", confirm.findViewById<TextView>(R.id.tv_label_card_pay).text.toString())
        assertEquals("1 hora", confirm.findViewById<TextView>(R.id.tv_title_rate_options).text.toString())
        // Two parking options are loaded into the adapter.
        assertEquals(2, confirm.parkingOptionAdapter.items.size)
        // The alarm row is tapped with no further choice, so the reminder keeps the 15-minute lead
        // that is checked at the end.
        confirm.findViewById<View>(R.id.cl_alarm).performClick()

        // The sheet gets the same rate, payment option and vehicle that the confirm screen holds.
        val sheet = ActiveParkingSheet().apply {
            arguments = android.os.Bundle().apply {
                putParcelable("zaeRate", confirm.currentRate)
                putParcelable("paymentOption", confirm.paymentOption)
                putParcelable("vehicle", vehicle)
            }
        }
        sheet.show(confirm.supportFragmentManager, null)
        assertTrue(host.runUntil { sheet.view != null })
        assertTrue(AppHost.visibleTexts(sheet.requireView()).containsAll(listOf("ABC1D23", "1 hora", "R$ 2,00")))
        // Completing the slider confirms the purchase, which then finishes the confirm screen.
        sheet.requireView().findViewById<SlideToActView>(R.id.slide).completeSlider()

        assertTrue(host.runUntil { confirm.isFinishing })
        // Worked cost: 25.0 minus the R$ 2,00 of 1 hora leaves 23.0, with 60 minutes recorded.
        assertEquals(23.0, account(host).balance, 1e-9)
        assertEquals(60L, usage(host)!!.get("minutes").asLong)
        assertNotNull(ana.getVehicleList().first().usage?.takeIf { it.actived })

        // The reminder is an AlarmWorker job (15 minutes before, the default); the job scheduler runs it.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Aviso agendado para "))
        // The reminder job is tagged with the plate. single() requires exactly one such job.
        val work = WorkManager.getInstance(confirm).getWorkInfosByTag("ABC1D23").get().single()
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        // startWork runs the enqueued job at once instead of waiting for its delay.
        WorkManagerImpl.getInstance(confirm).startWork(work.id.toString())
        val notifications = shadowOf(confirm.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertTrue(host.runUntil { notifications.allNotifications.isNotEmpty() })
        assertEquals("O estacionamento do veículo ABC1D23 termina em 15 minutos.", shadowOf(notifications.allNotifications.single()).contentText)
    }
}
