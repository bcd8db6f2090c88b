/*
 * Runs the screen where a user confirms a parking purchase for one vehicle: it shows the vehicle,
 * lets the user pick a payment option and a rate from two collapsible panels, and sends the
 * purchase through the presenter that matches the payment type. onCreate injects the presenters
 * and registers this activity as their success and error view. onResume sends a location request
 * through parkingPresenter, and when payment options arrive, showSuccess preselects the defaults
 * by calling onItemClick and onRateClick with NO_REQUEST_CODE. The buy button goes through refresh
 * to confirmPurchase, which checks both choices, locks touch and dispatches a debit order, a
 * billet token request or a parking start request; the matching callback or onDataLoaded then
 * unlocks the screen or finishes it. The payment choice, the selected rate and the labels live in
 * the companion object, so they outlast a single instance until resetState clears them.
 */
package br.com.renvavex.plataformamobc.ui.activities.buyrate

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Paint
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.renvavex.mobfacil.BuildConfig
import br.com.renvavex.mobfacil.R
import app.ui.helpers.applyButtonCornerStyle
import app.ui.helpers.applyButtonEnabledState
import app.model.CreditCard
import app.model.ErrorMessage
import app.model.PaymentOption
import app.model.Rate
import app.model.ScreenLanguages
import app.model.User
import app.model.Vehicle
import app.api.model.BoletoResponseHolder
import app.api.model.BuyResponse
import app.api.model.DebitUrlResponseHolder
import app.api.model.OpenRatesResponseHolder
import app.api.model.ParkingOptionResponseHolder
import app.api.model.RateResponseHolder
import app.prefs.AppPreferences
import token.request.TokenRequest
import parking.request.ParkingOrderRequest
import app.request.parking.LocationRequest2
import app.request.parking.ParkingStartRequest
import app.contracts.AppComponent as DaggerActivityComponent
import app.models.AppModule as ActivityModule
import app.ui.adapters.PaymentOptionAdapter
import app.ui.adapters.ZaeRateAdapter
import app.ui.base2.BaseActivity
import br.com.renvavex.plataformamobc.ui.activities.billet.BarcodeActivity
import app.login.BoletoPresenter
import app.login.BoletoView
import app.login.DebitoPresenter
import app.login.LoginPresenter as DebitoPresenterImpl
import app.login.DebitoView
import br.com.renvavex.plataformamobc.ui.activities.webview.BrowserActivity
import app.openrate.RatePresenter
import app.openrate.RatePresenterImpl
import app.openrate.RateView
import app.session.SessionPresenter
import app.session.SessionView
import br.com.renvavex.plataformamobc.utils.AnimationHelper
import app.forms.AppConstants.CARD_TYPE_KEY
import app.forms.AppConstants.CREDIT_CARD_KEY
import app.forms.AppConstants.DAYS_PER_WEEK
import app.forms.AppConstants.EXTRA_IDOSO_BONUS
import app.forms.AppConstants.EXTRA_PAYMENT_KEY
import app.forms.AppConstants.LAYOUT_COLUMNS
import app.forms.AppConstants.LOCATION_KEY
import app.forms.AppConstants.LOCATION_VEHICLE_KEY
import app.forms.AppConstants.MAX_DAYS
import app.forms.AppConstants.VEHICLE_KEY
import app.forms.AppConstants.VehicleRecord
import app.forms.AppConstants.ZAE_RATE_KEY
import app.forms.ReportDialogListener
import app.forms.SharedViewModel
import app.alarm.AlarmScheduler
import app.parking.model.PaymentMethod
import app.parking.model.PaymentMode
import app.parking.model.TicketAction
import app.parking.BuyZaeInfoClickListener as NewBuyZaeInfoClickListener
import app.parking.ParkingPresenter
import app.parking.ParkingPresenterImpl
import app.parking.ParkingView
import app.parking.ProductPresenter
import app.parking.ProductPresenterImpl
import app.parking.ProductView
import app.parking.RefreshListener
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.gson.reflect.TypeToken
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.activity_confirm_new_buy_zae.*
import x.a.a.g
import x.a.a.g.a as DialogBuilder
import x.a.a.h
import javax.inject.Inject

/**
 * Implements six view interfaces, the two adapter click listeners and RefreshListener so that
 * presenters and lists can call straight back into this screen; onCreate hands the instance to the
 * six presenters through onSuccess(this) and onError(this).
 */
@Suppress("NAME_SHADOWING")
class ConfirmNewBuyZaeActivity : BaseActivity(), ProductView, RateView, DebitoView, ParkingView
    , SessionView, BoletoView, PaymentOptionAdapter.OnPaymentOptionClickListener, ZaeRateAdapter.ZaeRateClickListener
, RefreshListener
{

    // Filled when inject(this) runs in onCreate, so no presenter may be used before that point.
    // Dagger performs method injection after field injection, so the @Inject methods below then
    // overwrite four of these fields with the instances passed to them.
    @Inject
    lateinit var presenter: ParkingPresenter
    @Inject
    lateinit var debitPresenter: DebitoPresenter
    @Inject
    lateinit var boletoPresenter: BoletoPresenter
    @Inject
    lateinit var ratePresenter: RatePresenter
    @Inject
    lateinit var presenterSession: SessionPresenter
    @Inject
    lateinit var parkingPresenter: ProductPresenter
    // Source of the tokens, user, cached rates, payment options, alarms and screen texts used
    // throughout. Requests use userToken and fall back to accessToken when userToken is empty.
    @Inject
    lateinit var appPreferenceHelper: AppPreferences
    // Built anew on each requestParkingPurchase call and handed to
    // parkingPresenter.registerRequest.
    var startRequest: ParkingStartRequest? = null

    // The rate whose token goes into the parking start and debit requests. onCreate,
    // updateRateOptions and onRateClick set it, and confirmPurchase refuses to proceed while its
    // rateToken is null or empty.
    var currentRate: Rate? = null

    // Coordinates for requests. The purchase requests use vehicleLocation when it is present and
    // fall back to location, while onResume sends vehicleLocation alone. Both come from intent
    // extras in onCreate.
    var location: LatLng? = null
    var vehicleLocation: LatLng? = null
    // Holds the most recent DialogBuilder set up by refresh, updateRateOptions or onDataLoaded, so
    // that onPause can reach it.
    var dialogBuilder: DialogBuilder? = null
    var user: User? = null
    // Server-provided screen texts loaded in onCreate. Entries are looked up by name, such as
    // PARKING_OPTION, PAYMENT_OPTION, ZAE_CONFIRM_SALE and ALARM_INFO. A lookup that finds nothing
    // leaves the layout text in place or uses string resources instead.
    var screenLanguages: ArrayList<ScreenLanguages>? = null
    // The ZAE_CONFIRM_SALE entry. Its title labels the buy button when loading ends and is the
    // title passed to BrowserActivity, with confirm_activate as the fallback.
    var confirmSaleLanguage: ScreenLanguages? = null
    // Built only on the debit-card branch of confirmPurchase and passed to
    // debitPresenter.requestDebitoOperation.
    var orderRequest: ParkingOrderRequest? = null
    var flagR: Boolean = false
    var flagS: Boolean = false
    // The payment option last applied by onItemClick or applyPaymentOption; requestParkingPurchase
    // sends its token.
    var paymentOption: PaymentOption? = null

    // Both adapters are created empty in onCreate and report taps back through onItemClick and
    // onRateClick; showSuccess fills parkingOptionAdapter from the cached payment options.
    lateinit var parkingOptionAdapter: PaymentOptionAdapter
    lateinit var rateOptionAdapter: ZaeRateAdapter
    // Loaded once in onCreate and shared by both panels and both lists. An Android Animation keeps
    // a single listener, so each setAnimationListener call in the panel click handlers replaces
    // the previous one, and the listener runs for whichever view next plays that animation.
    private lateinit var slideDownAnimation: Animation
    private lateinit var slideUpAnimation: Animation

    // Read from the intent on first access and then kept. It is null when the VEHICLE_KEY extra is
    // missing. On the onCreate path without ZAE_RATE_KEY it must be present and carry a usage,
    // because that path reads usage with !!.
    private val vehicle by lazy {
        intent.getParcelableExtra<Vehicle>(VEHICLE_KEY)
    }
    // Converted with toString into the debit order's quantity; this class leaves it at 0, so the
    // order carries "0".
    private var quantity: Int? = 0
    // Position value that marks a selection made by code rather than by a tap. showSuccess passes
    // it to onItemClick and onRateClick, which then skip the chooser dialog and the panel clicks
    // that a real tap triggers.
    val NO_REQUEST_CODE = -2
    var referenceCode: String = ""
    // Token of the chosen card option. onItemClick sets it when paymentType becomes "C", and it is
    // sent in the debit order.
    var paymentToken: String = ""

    // Starts as ATIVAR and is replaced by the EXTRA_PARKING_TYPE_ENUM extra. Its code goes into
    // the start and debit requests, and RENOVAR with an active usage makes onCreate reuse the
    // vehicle's current rate.
    var ticketAction = TicketAction.ATIVAR
    // Set from the payment picker result in onActivityResult. updatePriceViews reads this field,
    // not the companion currentPaymentMode, to decide which price rows to show.
    private var paymentMode: PaymentMode = PaymentMode.DEFAULT
    // Length in milliseconds of the arrow rotations and of slideDown and slideUp.
    var animationDuration : Long = 200

    // Card method chosen in onItemClick, used to pick the label suffix. The companion
    // selectedPaymentMethod is set alongside it, and that is the field confirmPurchase tests to
    // choose the debit branch.
    private var selectedMethod: PaymentMethod = PaymentMethod.CREDIT

    // Dagger calls this after field injection, so presenter ends up holding the
    // ParkingPresenterImpl instance passed here. The three methods below do the same for
    // ratePresenter, parkingPresenter and debitPresenter.
    @Inject
    fun injectPresenter(presenter: ParkingPresenterImpl) {
        this.presenter = presenter
    }

    @Inject
    fun injectRatePresenter(presenter: RatePresenterImpl) {
        ratePresenter = presenter
    }

    @Inject
    fun injectParkingPresenter(presenter: ProductPresenterImpl) {
        parkingPresenter = presenter
    }

    // DebitoPresenterImpl is the import alias of LoginPresenter; whatever Dagger supplies for it
    // becomes debitPresenter.
    @Inject
    fun injectDebitPresenter(presenter: DebitoPresenterImpl) {
        debitPresenter = presenter
    }

    // Turns a view from 0 to 180 degrees, and rotate_Clockwise plays the reverse. Both start from
    // a fixed angle, so the arrow icon jumps to the start angle first if it was left elsewhere.
    fun rotate_AntiClockwise(view: View) {
        ObjectAnimator.ofFloat(view, "rotation", 0F, 180F)
                .apply {
                    duration = animationDuration
                    start()
                }
    }

    fun rotate_Clockwise(view: View) {
        ObjectAnimator.ofFloat(view, "rotation", 180F, 0F)
                .apply {
                    duration = animationDuration
                    start()
                }
    }

    fun slideDown(view: View) {
        TranslateAnimation(0F, 0F, -view.height.toFloat(), 0F).apply {
            duration = animationDuration
            fillAfter = true
            view.startAnimation(this)
        }
    }

    // Makes the view visible first so it can be seen while it moves, then slides it up by its own
    // height. fillAfter keeps it drawn at the end position, although its layout bounds and
    // visibility do not change.
    fun slideUp(view: View) {
        view.visibility = View.VISIBLE
        TranslateAnimation(0F, 0F, 0F, -view.height.toFloat()).apply {
            duration = animationDuration
            fillAfter = true
            view.startAnimation(this)
        }
    }

    // Schedules or cancels the reminder for one plate after a purchase. When
    // AlarmScheduler.enabled is set (confirmPurchase copies it from the alarm switch), it cancels
    // earlier work for the plate if initialized is set, marks the record active and schedules an
    // alarm for the vehicle using the record's maxQuantity. Otherwise it cancels the work, marks
    // the record inactive and saves it. The vehicle must be non-null when alarms are enabled;
    // showResponse passes the matching stored vehicle and catches any exception thrown here.
    private fun setupAlarm(alarm: VehicleRecord, vehicle: Vehicle?) {
        if (AlarmScheduler.enabled) {
            // initialized is set in onCreate for the renewal of an active usage. That case
            // therefore cancels the plate's existing work before a new alarm is scheduled, and the
            // flag is cleared so the cancel happens once.
            if (AlarmScheduler.initialized) {
                AlarmScheduler.cancelWork(this@ConfirmNewBuyZaeActivity, alarm.licensePlate)
                AlarmScheduler.initialized = false
            }

            alarm.active = true

            val alarmListener = object : AlarmScheduler.AlarmListener {

                // Runs when the alarm fires while this listener is alive: it shows the message and
                // sets RESULT_OK on this activity.
                override fun onAlarmFired(msg: String) {
                    this@ConfirmNewBuyZaeActivity.showToast(this@ConfirmNewBuyZaeActivity, msg, 0)
                    this@ConfirmNewBuyZaeActivity.setResult(Activity.RESULT_OK)
                }
            }

            AlarmScheduler.scheduleAlarm(this@ConfirmNewBuyZaeActivity, vehicle!!, alarm.maxQuantity, alarmListener)
        }
        else {
            AlarmScheduler.cancelWork(this@ConfirmNewBuyZaeActivity, alarm.licensePlate)
            alarm.active = false
            AlarmScheduler.initialized = false
            // Only the disabled branch saves the record here, storing active = false for the
            // plate.
            AlarmScheduler.saveAlarm(alarm)
        }
    }

    // Handles the buy button through RefreshListener. When the vehicle carries a park message with
    // hasMessage true, the title, the HTML-parsed message, both button labels and an OK and a
    // cancel callback go into a DialogBuilder. OK runs confirmPurchase only if sendRequest is
    // true, and cancel just dismisses. Without such a message, the purchase is confirmed at once.
    override fun refresh() {
        if (vehicle?.parkMessage?.hasMessage != null && vehicle?.parkMessage?.hasMessage == true) {
            val title = vehicle?.parkMessage?.title
            val message = vehicle?.parkMessage?.message
            val positiveButton = getString(R.string.ok)
            val negativeButton = getString(R.string.cancel)
            val negativeCallback = g.f { dialog, _ -> dialog.dismiss() }
            val positiveCallback = g.f { _, _ ->
                if (vehicle?.parkMessage?.sendRequest!!) {
                    confirmPurchase()
                }
            }
            val negativeColor = h.c(this, R.color.greyish_brown)
            dialogBuilder = DialogBuilder(this).apply {
                h(R.color.colorPrimary)
                a(R.color.greyish_brown)
                b = title
                // Html.fromHtml lets the server message carry markup.
                k = Html.fromHtml(message)
                l = positiveButton
                m = negativeButton
                e(R.color.colorPrimary)
                p = negativeColor
                S = true
                t = positiveCallback
                u = negativeCallback

                w = false
                x = false

                g()
            }
        }
        else confirmPurchase()
    }

    // Shows a rate in the rate panel, or reports that there is none. A non-null rate is stored as
    // currentRate, and its title and description are shown unless they are the literal "default",
    // which is replaced by the PARKING_OPTION texts or string resources. For example, the
    // placeholder Rate(type = "T", title = "default", description = "default") from onCreate shows
    // the select_ticket and no_ticket_selected texts when no PARKING_OPTION entry exists.
    private fun updateRateOptions(rate: Rate?) {
        currentRate = rate
        if (rate != null) {
            val screenLanguages = screenLanguages?.firstOrNull { it.name == "PARKING_OPTION" }
            val rateTitle = screenLanguages?.title ?: getString(R.string.select_ticket)
            val rateDesc = screenLanguages?.description ?: getString(R.string.no_ticket_selected)
            tv_title_rate_options.text = (if (rate.title != "default") rate.title else rateTitle).toString()
            tv_rate_options.text = (if (rate.description != "default") rate.description else rateDesc).toString()
            // The buy button takes its selected style only when the rate is not of type "T" and a
            // payment type is set, so the placeholder rate leaves it unselected.
            val isRateSelected = when (currentRate?.type != "T" && paymentType != "") {
                true -> true
                else -> false
            }

            bt_buy_zae.applyButtonCornerStyle(isRateSelected)
        }
        else {
            // A null rate produces the rate_vehicle_fail alert. The builder is always set up, but
            // the final g() call is made only while the window has focus.
            val icon = ContextCompat.getDrawable(this, R.drawable.ic_alert_message)
            val title = getString(R.string.alert)
            val message = getString(R.string.rate_vehicle_fail)
            dialogBuilder = DialogBuilder(this).apply {
                h(R.color.colorPrimary)
                a(R.color.greyish_brown)
                B = icon
                b = title
                k = message
                f(R.string.simple_dialog_text_button)
                e(R.color.colorPrimary)
                w = false
                x = false
                if (this@ConfirmNewBuyZaeActivity.hasWindowFocus()) {
                    g()
                }
            }
        }
    }

    // Applies a payment option picked in the list, or one chosen by showSuccess with
    // NO_REQUEST_CODE. For a card option it maps CardsAccepted, ignoring case, into parallel lists
    // of labels and PaymentMethod values. For example, ["Debit", "credit"] gives the labels debit
    // and credit and the methods DEBIT and CREDIT, and selectedMethod starts as DEBIT. Options
    // that are not cards are applied directly.
    override fun onItemClick(position: Int, paymentOption: PaymentOption) {
        when (paymentOption.isCard) {
            true -> {
                val paymentMethods = mutableListOf<String>()
                val paymentAccepted = mutableListOf<PaymentMethod>()

                paymentOption.CardsAccepted?.let { cardsAccepted ->
                    for (card in cardsAccepted) {
                        if (card.toLowerCase() == "credit".toLowerCase()) {
                            paymentMethods.add(getString(R.string.credit))
                            paymentAccepted.add(PaymentMethod.CREDIT)
                        }
                        if (card.toLowerCase() == "debit".toLowerCase()) {
                            paymentMethods.add(getString(R.string.debit))
                            paymentAccepted.add(PaymentMethod.DEBIT)
                        }
                    }
                }

                selectedMethod = paymentAccepted[0]

                // A selection made by code applies the card at once, with no dialog and no panel
                // clicks; a tap goes through a single-choice dialog of the accepted methods.
                when (position == NO_REQUEST_CODE) {
                    true -> {
                        // When isLastUseCreditCard is true, credit is taken if it is accepted.
                        // For example, ["credit", "debit"] with the flag true gives CREDIT.
                        val index = if (paymentOption.isLastUseCreditCard == true) paymentAccepted.indexOf(PaymentMethod.CREDIT).coerceAtLeast(0) else 0
                        // When credit is not accepted, indexOf returns -1 and coerceAtLeast turns
                        // it into 0. For example, ["debit"] with the flag true gives DEBIT.
                        selectedMethod = paymentAccepted[index]
                        selectedPaymentMethod = paymentAccepted[index]
                        paymentType = "C"
                        paymentToken = paymentOption.token ?: ""

                        // paymentLabels is keyed by method code and filled by loadPaymentLabels,
                        // which onResume runs before the options are requested.
                        tv_label_card_pay.text = paymentOption.title + " - " + paymentLabels[selectedMethod.code]

                        this@ConfirmNewBuyZaeActivity.paymentOption = paymentOption
                        tv_label_pay.text = paymentOption.description
                        paymentOption.icon?.let { iconUrl ->
                            val image = findViewById<ImageView>(R.id.iv_option_pay)
                            Picasso.get().load(iconUrl).into(image, null)
                        }
                        // Rebuilds the rate toggle group with one button per rate group, giving
                        // each button its list index as view id. Unlike applyPaymentOption, no
                        // button is clicked here.
                        paymentOption.ratesOption?.let { ratesOption ->
                            toggleButton.removeAllViews()
                            // With selection required, MaterialButtonToggleGroup does not let the
                            // user uncheck the last checked button.
                            toggleButton.isSelectionRequired = true
                            for ((index, rate) in ratesOption.withIndex()) {
                                val btn = layoutInflater.inflate(R.layout.single_button_layout, toggleButton, false) as MaterialButton
                                btn.id = index
                                btn.text = rate.title
                                toggleButton.addView(btn)
                            }
                        }
                    }
                    else -> {
                        val dialogBuilder = MaterialAlertDialogBuilder(this@ConfirmNewBuyZaeActivity, R.style.AlertDialogStyle)

                        dialogBuilder.setTitle(getString(R.string.payment_option))
                        dialogBuilder.setNegativeButton(getString(R.string.cancel), null)
                        var chosenIndex = -1
                        // Row taps have already set selectedMethod and selectedPaymentMethod, so
                        // OK only updates the type, token and label before applyPaymentOption.
                        // Cancelling after a row tap keeps the method that tap set, while
                        // paymentType and the labels stay as they were.
                        dialogBuilder.setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                            if (position != -1 && chosenIndex != -1) {
                                paymentType = "C"

                                paymentToken = paymentOption.token ?: ""

                                tv_label_card_pay.text = paymentOption.title + " - " +
                                        paymentLabels[selectedMethod.code]

                                applyPaymentOption(position, paymentOption)
                                dialog.dismiss()
                            }
                            else showToast(this@ConfirmNewBuyZaeActivity, getString(R.string.selecione_opcao))
                        }
                        // -1 starts the dialog with no item checked. If the user confirms without
                        // picking, nothing is applied and a toast asks for a choice.
                        dialogBuilder.setSingleChoiceItems(paymentMethods.toTypedArray(), -1) { _, which ->
                            chosenIndex = which
                            selectedMethod = paymentAccepted[which]
                            selectedPaymentMethod = paymentAccepted[which]
                        }
                        dialogBuilder.show()
                    }
                }
            }
            else -> {
                // Options that are not cards skip the method choice. The paymentType "A" set below
                // is the same code onActivityResult assigns for PaymentMode.CREDIT.
                tv_label_card_pay.text = paymentOption.title

                applyPaymentOption(position, paymentOption)

                paymentType = "A"
            }
        }
    }

    // Shows a rate picked in the list, or a default rate passed by showSuccess with
    // NO_REQUEST_CODE, and reveals the buy button and the alarm switch. showSuccess calls this for
    // each rate group that has a default, so the last such group decides currentRate; for example,
    // defaults r1 and r2 in two groups leave r2.
    override fun onRateClick(position: Int, zaeRate: Rate) {
        currentRate = zaeRate
        tv_title_rate_options.text = zaeRate.title
        tv_rate_options.text = zaeRate.description
        tv_price_rate.text = zaeRate.price
        tv_price_rate.visibility = View.VISIBLE
        iv_rate_vehicle.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_estacionar_time))
        iv_rate_vehicle.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this@ConfirmNewBuyZaeActivity, R.color.green_discount))
        // A tap also clicks the rate panel, whose handler from onCreate collapses the rate list
        // while it is visible.
        if (NO_REQUEST_CODE != position) cl_option_rate.performClick()
        setBuyButtonVisible(true)
    }

    // The panel state and helpers ConfirmNewBuyZaeClickListener works with.
    var isListExpanded = false
    // Accessors for the private lazy vehicle and the shared animations. selectedRate reads and
    // writes the companion field, so a value set here survives this instance until resetState.
    fun vehicle() = vehicle
    var isRateListExpanded = false
    val expandAnimation get() = slideDownAnimation
    val collapseAnimation get() = slideUpAnimation
    var selectedRate: Rate?
        get() = Companion.selectedRate
        set(value) { Companion.selectedRate = value }
    fun setRatesVisible(visible: Boolean) {
        tv_price_rate.visibility = if (visible) View.VISIBLE else View.GONE
    }

    // The buy button and the alarm switch are shown and hidden together. This also undoes the
    // hiding of the switch that onCreate applies for the ATIVAR_RENOVAR extra.
    fun setBuyButtonVisible(visible: Boolean) {
        bt_buy_zae.visibility = if (visible) View.VISIBLE else View.GONE
        cb_alarm.visibility = if (!visible) View.GONE else View.VISIBLE
    }

    // The button text is cleared while the spinner shows. Afterwards it is restored to the
    // ZAE_CONFIRM_SALE title, or to confirm_activate when that entry is missing.
    override fun setLoading(loading: Boolean) {
        if (loading) {
            progressBar.visibility = View.VISIBLE
            bt_buy_zae.text = ""
        }
        else {
            progressBar.visibility = View.GONE
            bt_buy_zae.text = if (confirmSaleLanguage != null) confirmSaleLanguage?.title else getString(R.string.confirm_activate)
        }
    }

    // true shows the progressBarLayout overlay and false removes it from the layout.
    override fun setEnabled(enabled: Boolean) {
        if (enabled) {
            progressBarLayout.visibility = View.VISIBLE
        }
        else {
            progressBarLayout.visibility = View.GONE
        }
    }

    // Common error outlet for the presenters and for the local connectivity checks. First it
    // re-enables the buy button and clears FLAG_NOT_TOUCHABLE, which the request paths set;
    // without this, the window would keep ignoring touches after a failed request. The
    // DialogBuilder gets the error's title, the HTML-parsed message and a ReportDialogListener
    // built with a fresh Fragment, and g() is called only while the window has focus.
    override fun onDataLoaded(error: ErrorMessage) {
        bt_buy_zae.applyButtonEnabledState(true)
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        val fragment = Fragment()
        val icon = ContextCompat.getDrawable(this, R.drawable.ic_alert_message)
        val title = error.message.userTitle
        val message = error.message.userMessage
        val positiveButton = getString(R.string.ok)
        val positiveCallback = ReportDialogListener(error, fragment, this@ConfirmNewBuyZaeActivity)
        val negativeColor = h.c(this, R.color.greyish_brown)
        dialogBuilder = DialogBuilder(this).apply {
            h(R.color.colorPrimary)
            a(R.color.greyish_brown)
            B = icon
            b = title
            k = Html.fromHtml(message)
            l = positiveButton
            e(R.color.colorPrimary)
            p = negativeColor
            S = true
            t = positiveCallback
            w = false
            x = false
            if (this@ConfirmNewBuyZaeActivity.hasWindowFocus()) {
                g()
            }
        }
        bt_buy_zae.text = if (confirmSaleLanguage != null) confirmSaleLanguage?.title else getString(R.string.confirm_activate)
    }

    // A failure reported as text is answered by starting a session with the stored IMEI through
    // presenterSession; no dialog is shown.
    override fun showError(throwable: String) {
        presenterSession.startSession(appPreferenceHelper.imei)
    }

    override fun showErrorDialog(error: ErrorMessage) {
    }

    // Caches the returned rates in preferences. onCreate reads appPreferenceHelper.rate?.zaeRates
    // from there for the renewal lookup.
    override fun showRates(response: RateResponseHolder) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        bt_buy_zae.applyButtonEnabledState(true)
        response.response?.let {
            it.rates?.let { rates ->
                appPreferenceHelper.rate = rates
            }
        }
    }

    override fun showOpenRates(response: OpenRatesResponseHolder) {

    }

    // Debit payment continues in a browser. The shared state is cleared, then BrowserActivity
    // opens for a result with MAX_DAYS as the request code, carrying the returned url and the
    // confirm-sale title.
    override fun showDebitoResponse(response: DebitUrlResponseHolder) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        bt_buy_zae.applyButtonEnabledState(true)
        resetState()
        val result = response.response!!.url

        val bundle = Bundle()
        bundle.putString("url", result)
        bundle.putString("title", if (confirmSaleLanguage != null) confirmSaleLanguage?.title else getString(R.string.confirm_activate))
        startActivityForResultWithExtras(BrowserActivity::class.java, MAX_DAYS, bundle)
    }

    // After a billet request it stores the inbox messages and the whole response in preferences,
    // clears plateText in the SharedViewModel scoped to this activity and starts BarcodeActivity.
    // Unlike the debit path, this path does not reset the shared state.
    override fun showBoletoResponse(response: BoletoResponseHolder) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        bt_buy_zae.applyButtonEnabledState(true)
        response.response?.let {
            it.inboxMessages?.let { messages ->
                appPreferenceHelper.inboxMessages = messages
            }
        }
        ViewModelProvider(this).get(SharedViewModel::class.java).plateText = ""
        appPreferenceHelper.boleto = response
        startActivityIfResolvable(BarcodeActivity::class.java)
    }

    // Handles a completed purchase. It stores the returned user and vehicles, sets up the alarm
    // for this plate and finishes. The stored vehicle with the same plate is looked up, with the
    // last match winning. The alarm record comes from the stored alarms or, for a plate that has
    // none, from a new VehicleRecord for that plate.
    override fun showResponse(response: BuyResponse) {
        response.response?.let {
            it.user?.let { user ->
                appPreferenceHelper.user = user
            }
        }

        response.response?.let {
            it.vehicles?.let { vehicles ->
                appPreferenceHelper.vehicles = vehicles
            }
        }

        try {
            var plate: Vehicle? = null
            (0 until appPreferenceHelper.vehicleList.size).forEach {
                if (appPreferenceHelper.vehicleList[it].licensePlate == vehicle?.licensePlate)
                    plate = appPreferenceHelper.vehicleList[it]
            }

            val alarm = appPreferenceHelper.alarms[vehicle?.licensePlate]
                    ?: vehicle?.licensePlate?.let { VehicleRecord(it) }

            // AlarmScheduler needs the preference helper before setupAlarm runs, because
            // setupAlarm may save the record.
            AlarmScheduler.preferenceHelper = appPreferenceHelper
            if (alarm != null) {
                setupAlarm(alarm, plate)
            }

            // The screen closes and the shared state resets whether or not alarm setup threw, so
            // an exception in alarm setup does not keep the screen open.
            finish()
            resetState()
        }
        catch (e: Exception){
            finish()
            resetState()
        }
    }

    // Sends the parking start request used for card methods other than DEBIT and for every payment
    // type other than "C" and "D". The buy button is disabled first. The rate token is empty
    // without a currentRate, and the coordinates come from vehicleLocation, else location. Without
    // a connected network, or when building the call throws, it reports through onDataLoaded,
    // which re-enables the button and the window, and nothing is sent.
    private fun requestParkingPurchase() {
        val userId = appPreferenceHelper.user?.globalId ?: ""
        bt_buy_zae.applyButtonEnabledState(false)
        startRequest = ParkingStartRequest(
                if (appPreferenceHelper.userToken == "") appPreferenceHelper.accessToken else appPreferenceHelper.userToken,
                userId,
                if (currentRate != null) currentRate?.rateToken.toString() else "",
                vehicle?.vehicleToken ?: "",
                (vehicleLocation ?: location)?.latitude.toString(),
                (vehicleLocation ?: location)?.longitude.toString(),
                ticketAction.code,
                vehicle?.usage?.usageToken.toString(),
                paymentOption?.token.toString()
        )
        try {

            val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            // activeNetworkInfo is null when no network is active, and that counts as offline
            // here.
            val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
            val isConnected: Boolean = activeNetwork?.isConnected == true

            if (!isConnected) {
                val report = ErrorMessage()
                report.message.userTitle = getString(R.string.alert)
                report.message.userMessage = getString(R.string.message_internet_connection)

                onDataLoaded(report)
                return
            }

            startRequest?.let { parkingPresenter.registerRequest(it) }
        }
        catch (e: Exception){
            Log.e("Plataforma", "Error: ", e)

            val report = ErrorMessage()
            report.message.userTitle = getString(R.string.alert)
            report.message.userMessage = getString(R.string.message_internet_error)

            onDataLoaded(report)
        }
    }

    // Validates the choices and dispatches the purchase. A payment type must be set and
    // currentRate must have a token. When both are missing, AnimationHelper.showMessage runs on
    // both panels; when only one is missing, that panel's background is animated to colorPrimary
    // and back over 1500 ms. For example, paymentType "A" with an empty rateToken animates only
    // the rate panel. Once both are set, the window stops taking touches until a callback clears
    // the flag or the screen finishes.
    private fun confirmPurchase() {
        val rateTokenIsNull = when {
            currentRate?.rateToken.isNullOrEmpty() -> true
            else -> false
        }
        when {
            paymentType.isEmpty() && rateTokenIsNull -> {
                AnimationHelper.showMessage(this, cl_pay_option)
                AnimationHelper.showMessage(this, cl_option_rate)
            }
            paymentType.isEmpty() -> {
                val anim = ObjectAnimator.ofInt(cl_pay_option, "backgroundColor",
                        -1, ContextCompat.getColor(this, R.color.colorPrimary), -1)
                anim.duration = 1500
                anim.setEvaluator(ArgbEvaluator())
                anim.repeatMode = ValueAnimator.REVERSE
                anim.start()
            }
            rateTokenIsNull -> {
                val anim = ObjectAnimator.ofInt(cl_option_rate, "backgroundColor",
                        -1, ContextCompat.getColor(this, R.color.colorPrimary), -1)
                anim.duration = 1500
                anim.setEvaluator(ArgbEvaluator())
                anim.repeatMode = ValueAnimator.REVERSE
                anim.start()
            }
            else -> {
                window.setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

                // Type "C" splits by method: DEBIT sends a debit order, and any other card method
                // uses the parking start request.
                if (paymentType == "C") {
                    if (selectedPaymentMethod == PaymentMethod.DEBIT) {
                        bt_buy_zae.applyButtonEnabledState(false)
                        val userId = appPreferenceHelper.user?.globalId ?: ""
                        // The debit order carries quantity, the card token, the current rate token
                        // and paymentType; an empty usage token is sent as an empty string.
                        orderRequest = ParkingOrderRequest(
                                quantity.toString(),
                                paymentToken,
                                if (appPreferenceHelper.userToken == "") appPreferenceHelper.accessToken else appPreferenceHelper.userToken,
                                userId,
                                currentRate?.rateToken ?: "",
                                (vehicleLocation ?: location)?.latitude.toString(),
                                (vehicleLocation ?: location)?.longitude.toString(),
                                vehicle?.vehicleToken ?: "",
                                vehicle?.usage?.usageToken?.takeIf { it.isNotEmpty() }?.toString() ?: "",
                                ticketAction.code,
                                paymentType,
                                referenceCode
                        )

                        // The keyboard is hidden before the debit flow, which opens a browser on
                        // success.
                        currentFocus?.let {
                            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(it.windowToken, 0)
                        }

                        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

                        val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
                        val isConnected: Boolean = activeNetwork?.isConnected == true

                        when {
                            isConnected -> orderRequest!!.let { debitPresenter.requestDebitoOperation(it) }
                            else -> {
                                val report = ErrorMessage()
                                report.message.userTitle = getString(R.string.alert)
                                report.message.userMessage = getString(R.string.message_internet_connection)

                                onDataLoaded(report)
                            }
                        }
                    }
                    else {
                        requestParkingPurchase()
                    }
                }
                else if (paymentType == "D") {
                    // Type "D" asks for a billet through boletoPresenter. Its token request uses
                    // the companion selectedRate, which the rate picker result sets, not
                    // currentRate.
                    window.setFlags(
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    bt_buy_zae.applyButtonEnabledState(false)
                    val userId = appPreferenceHelper.user?.globalId ?: ""
                    val tokenRequest = TokenRequest(
                            if (appPreferenceHelper.userToken == "") appPreferenceHelper.accessToken else appPreferenceHelper.userToken,
                            userId,
                            selectedRate?.rateToken.toString())

                    try {

                        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

                        val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
                        val isConnected: Boolean = activeNetwork?.isConnected == true

                        when (isConnected) {
                            true -> tokenRequest.let { boletoPresenter.requestBoleto(it) }
                            false -> {
                                val report = ErrorMessage()
                                report.message.userTitle = getString(R.string.alert)
                                report.message.userMessage = getString(R.string.message_internet_connection)

                                onDataLoaded(report)
                            }
                        }
                    }
                    catch (e: Exception){
                        Log.e("Plataforma", "Error: ", e)

                        val report = ErrorMessage()
                        report.message.userTitle = getString(R.string.alert)
                        report.message.userMessage = getString(R.string.message_internet_error)

                        onDataLoaded(report)
                    }
                }
                else {
                    // Any other type, such as "A", "E" or "B" from onActivityResult, uses the
                    // parking start request.
                    requestParkingPurchase()
                }
                // The alarm switch is read after dispatch on every confirmed branch, and
                // setupAlarm reads this copied flag when showResponse runs.
                val alarmToggle = findViewById<SwitchMaterial>(R.id.cb_alarm)
                AlarmScheduler.enabled = alarmToggle.isChecked
            }
        }
    }

    // Receives the payment options. It clears the touch lock, re-enables the button and caches the
    // options as JSON under PREF_KEY_PAY_OPTION. The option flagged defaultOption is applied as a
    // selection made by code, followed by the default rate of each of its rate groups. The list is
    // then filled from the cache rather than the response, so a response without options shows the
    // last cached list. With nothing cached, Gson parses the empty string to null and the adapter
    // is left unchanged.
    override fun showSuccess(response: ParkingOptionResponseHolder) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        bt_buy_zae.applyButtonEnabledState(true)
        response.response?.let {
            it.paymentOptions?.let { paymentOptions ->

                val edit: SharedPreferences.Editor = appPreferenceHelper.mPrefs.edit()
                edit.putString("PREF_KEY_PAY_OPTION", appPreferenceHelper.gson.toJson(paymentOptions))
                edit.apply()

                val paymentOption = paymentOptions.firstOrNull { it.defaultOption == true }
                paymentOption?.let {
                    onItemClick(NO_REQUEST_CODE, paymentOption)
                    it.ratesOption?.let { rateOptions ->
                        for (rateOption in rateOptions) {
                            val rate = rateOption.rates?.firstOrNull { it.defaultRate == true }
                            rate?.let { defaultRate ->
                                onRateClick(NO_REQUEST_CODE, defaultRate)
                            }
                        }
                    }
                }
            }
        }
        val json = appPreferenceHelper.mPrefs.getString("PREF_KEY_PAY_OPTION", "")
        val paymentOptions: ArrayList<PaymentOption>? = appPreferenceHelper.gson.fromJson(json, object : TypeToken<ArrayList<PaymentOption>?>() {}.type)

        paymentOptions?.let {
            parkingOptionAdapter.items.clear()
            parkingOptionAdapter.items.addAll(paymentOptions)
            parkingOptionAdapter.notifyDataSetChanged()
        }
    }

    // Stores and shows the chosen option, then builds its rate groups. For a tap, clicking the
    // payment panel and then the rate panel runs their handlers from onCreate, switching from the
    // option list to the rate list. The rate panel is made visible, the toggle group is rebuilt
    // with one button per group indexed by position, and the first button is clicked so that a
    // group is checked whenever any exist.
    fun applyPaymentOption(position: Int, paymentOption: PaymentOption) {
        this.paymentOption = paymentOption
        tv_label_pay.text = paymentOption.description
        paymentOption.icon?.let { iconUrl ->
            val image = findViewById<ImageView>(R.id.iv_option_pay)
            Picasso.get().load(iconUrl).into(image, null)
        }
        if (NO_REQUEST_CODE != position) {
            cl_pay_option.performClick()
            cl_option_rate.performClick()
        }

        cl_option_rate.visibility = View.VISIBLE
        paymentOption.ratesOption?.let { ratesOption ->
            toggleButton.removeAllViews()
            toggleButton.isSelectionRequired = true
            for ((index, rate) in ratesOption.withIndex()) {
                val btn = layoutInflater.inflate(R.layout.single_button_layout, toggleButton, false) as MaterialButton
                btn.id = index
                btn.text = rate.title
                toggleButton.addView(btn)
            }
        }

        // get(0) comes from androidx.core.view and throws on an empty group, hence the childCount
        // guard.
        if (toggleButton.childCount > 0)
            toggleButton[0].performClick()
    }

    // Stores the mode in the companion currentPaymentMode and redraws the payment row for it. The
    // help icon stays hidden except in the wallet mode, where a click shows the user's wallet help
    // text. CARD shows the card number followed by the method label, and shows the card icon only
    // when its URL is non-empty. DEFAULT uses the PAYMENT_OPTION texts or string resources. Any
    // mode not listed, such as BONUS, shows idosoBonus.
    private fun setPaymentMode(mode: PaymentMode) {
        currentPaymentMode = mode
        iv_interrogacao.visibility = View.GONE
        when (mode) {
            PaymentMode.CREDIT -> {
                iv_option_pay.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_coin_stack))
                tv_label_card_pay.text = getString(R.string.use_my_credits)
                tv_label_pay.text = user?.credit
                tv_label_pay.textSize = 18F
                iv_option_pay.visibility = View.VISIBLE
            }
            PaymentMode.CARD -> {
                cardDescription = " - " + paymentLabels[selectedPaymentMethod.code]
                cardLabel = selectedCreditCard?.number + cardDescription
                tv_label_card_pay.text = getString(R.string.card_active)
                tv_label_pay.text = cardLabel
                val length = selectedCreditCard?.icon!!.length
                iv_option_pay.visibility = if (length > 0) {
                    selectedCreditCard?.icon?.let { iconUrl ->
                        Picasso.get().load(iconUrl).into(iv_option_pay, null)
                    }
                    View.VISIBLE
                } else View.GONE
            }
            PaymentMode.BILLET -> {
                iv_option_pay.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_bar_code))
                tv_label_card_pay.text = getString(R.string.boleto)
                tv_label_pay.text = ""
                iv_option_pay.visibility = View.VISIBLE
            }
            PaymentMode.WALLET_RENVAVEX -> {
                iv_option_pay.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_renvavex))
                tv_label_card_pay.text = getString(R.string.use_renvavex)
                iv_interrogacao.visibility = View.VISIBLE
                iv_interrogacao.setOnClickListener {
                    with (AlertDialog.Builder(this@ConfirmNewBuyZaeActivity)) {
                        setTitle(getString(R.string.ajuda))
                        setMessage(appPreferenceHelper.user?.walletRenvavex?.help)
                        setPositiveButton(getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
                        show()
                    }
                }

                tv_label_pay.text = user?.walletRenvavex?.stringValue
                tv_label_pay.textSize = 18F
                iv_option_pay.visibility = View.VISIBLE
            }
            PaymentMode.DEFAULT -> {
                val screenLanguages = screenLanguages?.firstOrNull { it.name == "PAYMENT_OPTION" }
                tv_label_card_pay.text = screenLanguages?.title ?: getString(R.string.payment_option)
                tv_label_pay.text = screenLanguages?.description ?: getString(R.string.choose_payment_option)
            }
            else -> {
                val icon = ContextCompat.getDrawable(this, R.drawable.ic_elderly)
                icon?.setTint(ContextCompat.getColor(this, R.color.colorGrey))
                iv_option_pay.setImageDrawable(icon)
                tv_label_card_pay.text = getString(R.string.use_my_bonus)
                tv_label_pay.text = idosoBonus
                iv_option_pay.visibility = View.VISIBLE
            }
        }
    }

    // Backing out clears the companion state, so the next opening of this screen starts without
    // the earlier choices.
    override fun onBackPressed() {
        resetState()
        super.onBackPressed()
    }

    // Only presenter is detached here; the debit and billet presenters stay attached until
    // onDestroy.
    override fun onStop() {
        super.onStop()
        presenter.detachView()
    }

    // Requests still pending when the screen closes are dropped with it.
    override fun onDestroy() {
        super.onDestroy()
        debitPresenter.detachView()
        boletoPresenter.detachView()
    }

    // Acts only when one of the dialog-building paths has stored a builder.
    override fun onPause() {
        super.onPause()
        if (dialogBuilder != null) {
            g(dialogBuilder!!).cancel()
        }
    }

    // Runs on every return to the screen, including after BrowserActivity or BarcodeActivity. It
    // reloads paymentLabels, which resetState empties, then locks touch and disables the buy
    // button until the options request answers. It sends vehicleLocation and the vehicle token
    // through parkingPresenter.activateRequest. When offline, or on an exception, it reports
    // through onDataLoaded, which undoes the lock.
    override fun onResume() {
        super.onResume()
        loadPaymentLabels()
        window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        bt_buy_zae.applyButtonEnabledState(false)
        val userId = appPreferenceHelper.user?.globalId ?: ""
        val locationRequest2 = LocationRequest2(
                if (appPreferenceHelper.userToken == "") appPreferenceHelper.accessToken else appPreferenceHelper.userToken,
                userId,
                vehicle?.vehicleToken ?: "",
                vehicleLocation?.latitude.toString(),
                vehicleLocation?.longitude.toString()
        )

        try {
            val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
            val isConnected: Boolean = activeNetwork?.isConnected == true

            if (!isConnected) {
                val report = ErrorMessage()
                report.message.userTitle = getString(R.string.alert)
                report.message.userMessage = getString(R.string.message_internet_connection)

                onDataLoaded(report)
                return
            }

            parkingPresenter.activateRequest(locationRequest2)
        }
        catch (e: Exception){
            Log.e("Plataforma", "Error: ", e)

            val report = ErrorMessage()
            report.message.userTitle = getString(R.string.alert)
            report.message.userMessage = getString(R.string.message_internet_error)

            onDataLoaded(report)
        }
    }

    // Sets up the screen in an order that matters. Injection comes before any presenter is used,
    // and this activity is registered as success and error view on all six presenters before
    // requests can answer. The animations load before the panel handlers can run. After that come
    // the texts, the adapters, the payment row, the intent extras, the rate to show and the click
    // handlers.
    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(br.com.renvavex.mobfacil.R.layout.activity_confirm_new_buy_zae)

        DaggerActivityComponent.builder()
                .activityModule(ActivityModule(this))
                .build()
                .inject(this)

        presenterSession.onSuccess(this)
        presenterSession.onError(this)

        presenter.onSuccess(this)
        presenter.onError(this)

        debitPresenter.onSuccess(this)
        debitPresenter.onError(this)

        boletoPresenter.onSuccess(this)
        boletoPresenter.onError(this)

        ratePresenter.onSuccess(this)
        ratePresenter.onError(this)

        parkingPresenter.onSuccess(this)
        parkingPresenter.onError(this)

        slideDownAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_down_)
        slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up_)

        screenLanguages = appPreferenceHelper.screenLanguages
        confirmSaleLanguage = screenLanguages?.firstOrNull { it.name == "ZAE_CONFIRM_SALE" }

        parkingOptionAdapter = PaymentOptionAdapter(arrayListOf(), this, this@ConfirmNewBuyZaeActivity)
        rv_parking_options.adapter = parkingOptionAdapter
        // The same divider instance decorates both lists.
        val dividerSmall = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        rv_parking_options.addItemDecoration(dividerSmall)
        rv_parking_options.itemAnimator = DefaultItemAnimator()
        rv_parking_options.setHasFixedSize(true)
        rv_parking_options.layoutManager = LinearLayoutManager(applicationContext)

        rateOptionAdapter = ZaeRateAdapter(arrayListOf(), this, this@ConfirmNewBuyZaeActivity)
        rv_rate.adapter = rateOptionAdapter
        rv_rate.addItemDecoration(dividerSmall)
        rv_rate.itemAnimator = DefaultItemAnimator()
        rv_rate.setHasFixedSize(true)
        rv_rate.layoutManager = LinearLayoutManager(applicationContext)

        var cardLanguages = screenLanguages?.firstOrNull { it.name == "PAYMENT_OPTION" }
        cardLanguages?.let {
            tv_label_card_pay.text = it.title
            tv_label_pay.text = it.description
        }

        var parkingOptionsLangueges = screenLanguages?.firstOrNull { it.name == "PARKING_OPTION" }
        parkingOptionsLangueges?.let {
            tv_title_rate_options.text = it.title
            tv_rate_options.text = it.description
        }

        confirmSaleLanguage = screenLanguages?.firstOrNull { it.name == "ZAE_CONFIRM_SALE" }
        confirmSaleLanguage?.let {
            tv_title.text = confirmSaleLanguage?.title
            bt_buy_zae.text = confirmSaleLanguage?.title
        }

        // Both branches pass currentPaymentMode, so the row reflects the payment mode an earlier
        // instance left in the companion, which is DEFAULT after resetState.
        if (currentPaymentMode == PaymentMode.DEFAULT) {
            setPaymentMode(PaymentMode.DEFAULT)
        }
        else {
            setPaymentMode(currentPaymentMode)
        }

        // The presence of ATIVAR_RENOVAR hides the alarm switch; setBuyButtonVisible shows it
        // again once a rate is picked.
        if (intent.hasExtra("ATIVAR_RENOVAR")) {
            intent.getIntExtra("ATIVAR_RENOVAR", 0)
            cb_alarm.visibility = View.GONE
        }

        if (intent.hasExtra("EXTRA_PARKING_TYPE_ENUM")) {
            // The extra is read with !!, so a key that is present must hold a TicketAction.
            ticketAction = intent.getParcelableExtra<TicketAction>("EXTRA_PARKING_TYPE_ENUM")!!
        }

        user = appPreferenceHelper.user
        val rates = appPreferenceHelper.rate?.zaeRates

        if (intent.hasExtra(LOCATION_KEY)) {
            location = intent.getParcelableExtra(LOCATION_KEY)
        }

        if (intent.hasExtra(LOCATION_VEHICLE_KEY)) {
            vehicleLocation = intent.getParcelableExtra(LOCATION_VEHICLE_KEY)
        }

        // Chooses the starting rate, and an explicit ZAE_RATE_KEY extra wins. For the renewal of
        // an active usage, the cached rates of the vehicle's type are searched for one whose
        // rateId, as text, equals the usage cardCode; for example, rateId 12 matches cardCode
        // "12". Otherwise a placeholder of type "T" with "default" texts is used, which keeps the
        // buy button unselected.
        if (intent.hasExtra(ZAE_RATE_KEY)) {
            currentRate = intent.getParcelableExtra(ZAE_RATE_KEY)
        } else {
            if (vehicle?.usage!!.actived && ticketAction == TicketAction.RENOVAR) {
                var usageRate: Rate? = null
                rates?.let { rates_ ->
                    val localRate = rates_.filter { it.type == vehicle?.type }
                    usageRate = localRate.firstOrNull { it.rateId.toString() == vehicle!!.usage?.cardCode }
                }
                // In flavors other than the three listed, a matched renewal rate also disables the
                // rate panel and hides its arrow, so the rate cannot be changed.
                when (BuildConfig.FLAVOR) {
                    "santos", "curitiba", "braganca" -> if (usageRate != null) currentRate = usageRate
                    else -> {
                        if (usageRate != null) {
                            currentRate = usageRate
                            cl_option_rate.isEnabled = false
                            iv_select_option.visibility = View.GONE
                        }
                    }
                }
                // Makes setupAlarm cancel the plate's existing alarm work before it schedules the
                // renewal's alarm.
                AlarmScheduler.initialized = true
            }
            else {
                currentRate = Rate(type = "T", title = "default", description = "default")
            }
        }

        // The "santos" flavor always shows the companion selectedRate, and a null value there
        // gives the rate_vehicle_fail alert. Other flavors fall back to currentRate when
        // selectedRate is null. !== null is an identity check that means the same as != null.
        when(BuildConfig.FLAVOR) {
            "santos" -> updateRateOptions(selectedRate)
            else -> {
                when (selectedRate !== null) {
                    true -> updateRateOptions(selectedRate)
                    else -> updateRateOptions(currentRate)
                }
            }
        }

        tv_number_plate.text = vehicle?.licensePlate
        // Vehicle type codes choose the icon. Unknown codes fall back to the car icon, and a null
        // type leaves the layout's image.
        vehicle?.type?.let { vehicleType ->
            iv_vehicle.setImageResource(
                    when (vehicleType) {
                        "M" -> R.drawable.ic_moto_bike_black
                        "F" -> R.drawable.ic_truck_black
                        "B" -> R.drawable.ic_nav_bike
                        "D" -> R.drawable.ic_truck_black
                        "C" -> R.drawable.ic_car_black
                        else -> R.drawable.ic_car_black
                    }
            )
        }

        // Toggles the payment option list. While the rate panel is hidden, the arrow turns and the
        // list slides in or out. On slide-in, an end listener slides the rate panel up and
        // attaches a listener to slideUpAnimation that, when that animation next ends, hides the
        // list and turns both arrows. While the rate panel is visible, a tap collapses the open
        // list and the rate panel, hiding each at the end of its slide.
        cl_pay_option.setOnClickListener {
            when (cl_option_rate.visibility) {
                View.GONE -> {
                    with (rv_parking_options) {
                        if (visibility == View.VISIBLE)
                            rotate_AntiClockwise(iv_select)
                        else
                            rotate_Clockwise(iv_select)

                        // The list is made visible only when it is hidden and has no child views.
                        // In every other case it keeps its visibility, and that visibility picks
                        // the animation.
                        if (visibility == View.GONE && childCount == 0) visibility = View.VISIBLE
                        startAnimation(if (visibility == View.VISIBLE) slideDownAnimation else slideUpAnimation)
                        if (rv_parking_options.visibility == View.VISIBLE)
                            slideDownAnimation.setAnimationListener(object : Animation.AnimationListener {
                                override fun onAnimationStart(animation: Animation) {

                                }

                                override fun onAnimationEnd(animation: Animation) {
                                    slideUp(cl_option_rate)
                                    slideUpAnimation.setAnimationListener(object : Animation.AnimationListener {
                                        override fun onAnimationStart(animation: Animation) {

                                        }

                                        override fun onAnimationEnd(animation: Animation) {
                                            visibility = View.GONE
                                            rotate_AntiClockwise(iv_select_option)
                                            rotate_Clockwise(iv_select_rate_option)
                                        }

                                        override fun onAnimationRepeat(animation: Animation) {

                                        }
                                    })
                                }

                                override fun onAnimationRepeat(animation: Animation) {
                                }
                            })
                    }
                }
                View.VISIBLE -> {
                    with(rv_parking_options) {
                        if (visibility == View.VISIBLE) {
                            startAnimation(slideUpAnimation)
                            slideUpAnimation.setAnimationListener(object : Animation.AnimationListener {
                                override fun onAnimationStart(animation: Animation) {

                                }

                                override fun onAnimationEnd(animation: Animation) {
                                    visibility = View.GONE
                                }

                                override fun onAnimationRepeat(animation: Animation) {

                                }
                            })
                        }
                    }
                    with(cl_option_rate) {
                        if (visibility == View.VISIBLE) {
                            startAnimation(slideUpAnimation)
                            rotate_AntiClockwise(iv_select_rate_option)
                            slideUpAnimation.setAnimationListener(object : Animation.AnimationListener {
                                override fun onAnimationStart(animation: Animation) {

                                }

                                override fun onAnimationEnd(animation: Animation) {
                                    visibility = View.GONE
                                }

                                override fun onAnimationRepeat(animation: Animation) {
                                }
                            })
                        }
                    }
                }
            }
        }

        // Mirrors the payment panel handler with the roles swapped: it toggles the rate list and,
        // once the list slides in, slides the payment panel up.
        cl_option_rate.setOnClickListener {
            when (rv_rate.visibility) {
                View.GONE -> {
                    with(rv_rate) {
                        if (visibility == View.VISIBLE)
                            rotate_AntiClockwise(iv_select_rate)
                        else
                            rotate_Clockwise(iv_select_rate)
                        if (visibility == View.GONE && childCount == 0) {
                            visibility = View.VISIBLE
                        }
                        startAnimation(if (visibility == View.VISIBLE) slideDownAnimation else slideUpAnimation)
                        if (rv_rate.visibility == View.VISIBLE)
                            slideDownAnimation.setAnimationListener(object : Animation.AnimationListener {
                                override fun onAnimationStart(animation: Animation) {
                                }

                                override fun onAnimationEnd(animation: Animation) {
                                    slideUp(cl_pay_option)
                                    slideUpAnimation.setAnimationListener(object : Animation.AnimationListener {
                                        override fun onAnimationStart(animation: Animation) {

                                        }

                                        override fun onAnimationEnd(animation: Animation) {
                                            visibility = View.GONE
                                            rotate_AntiClockwise(iv_select_option)
                                            rotate_Clockwise(iv_select_rate_option)
                                        }

                                        override fun onAnimationRepeat(animation: Animation) {
                                        }
                                    })
                                }

                                override fun onAnimationRepeat(animation: Animation) {
                                }
                            })
                    }
                }
                View.VISIBLE -> {
                    with(rv_rate) {
                        if (visibility == View.VISIBLE) {
                            startAnimation(slideUpAnimation)
                            slideUpAnimation.setAnimationListener(object : Animation.AnimationListener {
                                override fun onAnimationStart(animation: Animation) {

                                }

                                override fun onAnimationEnd(animation: Animation) {
                                    visibility = View.GONE
                                }

                                override fun onAnimationRepeat(animation: Animation) {
                                }
                            })
                        }
                    }
                    with(cl_pay_option) {
                        if (visibility == View.VISIBLE) {
                            startAnimation(slideUpAnimation)
                            rotate_AntiClockwise(iv_select_option)
                            slideUpAnimation.setAnimationListener(object : Animation.AnimationListener {
                                override fun onAnimationStart(animation: Animation) {
                                }

                                override fun onAnimationEnd(animation: Animation) {
                                    visibility = View.GONE
                                }

                                override fun onAnimationRepeat(animation: Animation) {
                                }
                            })
                        }
                    }
                }
            }
        }

        // Leaving by the back arrow clears the companion state, as onBackPressed does.
        iv_back.setOnClickListener {
            resetState()
            finish()
        }

        // Tapping the vehicle row behaves as back, including the state reset.
        cl_vehicle.setOnClickListener {
            onBackPressed()
        }

        val alarmTime = "5"
        tv_minutes_alarm.text = getString(R.string.alarm_with, alarmTime)

        // The whole row toggles the switch, and confirmPurchase copies the switch state into
        // AlarmScheduler.enabled.
        cl_alarm.setOnClickListener {
            cb_alarm.isChecked = !cb_alarm.isChecked
        }

        // Goes through refresh so that a vehicle park message can be shown, and can stop the
        // purchase, before confirmPurchase runs.
        bt_buy_zae.setOnClickListener {
            refresh()
        }

        screenLanguages = appPreferenceHelper.screenLanguages
        val infos = screenLanguages?.firstOrNull { it.name == "ALARM_INFO" }
        // The listener receives the ALARM_INFO entry, which is null when the server sent none.
        iv_help_exclamacao.setOnClickListener(NewBuyZaeInfoClickListener(this, infos))

        // Reacts to checks in the rate toggle group, which onItemClick and applyPaymentOption
        // rebuild.
        toggleButton.addOnButtonCheckedListener(RateGroupCheckedListener(this))

        // Opens the payment options the same way as tapping the payment panel.
        bt_new_card.setOnClickListener {
            cl_pay_option.performClick()
        }
    }

    // Applies results from the payment picker and the rate picker. paymentLabels is reloaded first
    // because resetState may have emptied it.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        loadPaymentLabels()

        if (DAYS_PER_WEEK == requestCode) {
            data?.let { intent ->
                if (intent.hasExtra(EXTRA_PAYMENT_KEY)) {
                    // The chosen PaymentMode sets the payment type code. CREDIT gives "A" and the
                    // wallet mode "E". CARD gives "C" together with the card and method from the
                    // extras, BILLET gives "D", and any other mode gives "B" with the bonus text,
                    // shown as BONUS. For example, a CARD result with DEBIT under CARD_TYPE_KEY
                    // makes confirmPurchase take the debit branch.
                    paymentMode = intent.getSerializableExtra(EXTRA_PAYMENT_KEY) as PaymentMode
                    updatePriceViews()
                    currentPaymentMode = paymentMode
                    when (currentPaymentMode) {
                        PaymentMode.CREDIT -> {
                            paymentType = "A"
                            setPaymentMode(PaymentMode.CREDIT)
                        }
                        PaymentMode.WALLET_RENVAVEX -> {
                            paymentType = "E"
                            setPaymentMode(PaymentMode.WALLET_RENVAVEX)
                        }
                        PaymentMode.CARD -> {
                            paymentType = "C"
                            selectedCreditCard = intent.getParcelableExtra<CreditCard>(CREDIT_CARD_KEY) as CreditCard
                            selectedPaymentMethod = intent.getSerializableExtra(CARD_TYPE_KEY) as PaymentMethod
                            setPaymentMode(PaymentMode.CARD)
                        }
                        PaymentMode.BILLET -> {
                            paymentType = "D"
                            setPaymentMode(PaymentMode.BILLET)
                        }
                        else -> {
                            paymentType = "B"
                            idosoBonus = intent.getStringExtra(EXTRA_IDOSO_BONUS)!!
                            setPaymentMode(PaymentMode.BONUS)
                        }
                    }
                }

                if (RESULT_OK == resultCode && MAX_DAYS == requestCode) {
                    finish()
                }
            }
        }
        else if (LAYOUT_COLUMNS == requestCode) {
            data?.let { intent ->
                if (intent.hasExtra(ZAE_RATE_KEY)) {
                    // A rate picker result becomes the companion selectedRate and is shown through
                    // updateRateOptions, which also makes it currentRate.
                    selectedRate = intent.getParcelableExtra<Rate>(ZAE_RATE_KEY) as Rate
                    updatePriceViews()
                    updateRateOptions(selectedRate)
                }
            }
        }

        // After either result, the buy button style is recomputed from currentRate's token and
        // paymentType. The token must be non-null here because it is read with !!.
        currentRate?.let { rate ->
            bt_buy_zae.applyButtonCornerStyle(rate.rateToken!!.isNotEmpty() && paymentType.isNotEmpty())
        }
    }

    override fun setSessionActive(active: Boolean) {
    }

    // Returns every companion var to its starting value, while ALARM_OPTIONS keeps its contents.
    // paymentLabels becomes a new empty map, so the labels are missing until loadPaymentLabels
    // runs again in onResume or onActivityResult.
    private fun resetState() {
        idosoBonus = ""
        selectedRate = null
        paymentType = ""
        selectedPaymentMethod = PaymentMethod.CREDIT
        selectedCreditCard = CreditCard()
        cardNames = ArrayList()
        currentPaymentMode = PaymentMode.DEFAULT
        defaultQuantity = "0"
        cardDescription = ""
        cardLabel = ""
        paymentLabels = mutableMapOf()
    }

    // The keys are the method codes looked up as paymentLabels[selectedMethod.code] and
    // paymentLabels[selectedPaymentMethod.code].
    private fun loadPaymentLabels() {
        paymentLabels["credit"] = getString(R.string.credit)
        paymentLabels["debit"] = getString(R.string.debit)
    }

    // Fills the price rows from the companion selectedRate according to paymentMode. CARD shows
    // price, discount and total, and strikes the total through when tachado is true: true ORs
    // STRIKE_THRU_TEXT_FLAG into paintFlags, false masks it out and null leaves the flags
    // unchanged. CREDIT replaces the price with the rate's time label and hides the discount
    // block. Other modes only set the price.
    private fun updatePriceViews() {
        tv_price_rate.text = selectedRate?.price
        when (paymentMode) {
            PaymentMode.CARD -> {
                tv_discount_label.text = selectedRate?.discountLabel
                tv_total_label.text = selectedRate?.totalLabel
                selectedRate?.tachado?.let {
                    tv_total_label.run {
                        if (it) paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                        else paintFlags = paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                    }
                }
                cl_discount.visibility = View.VISIBLE
            }
            PaymentMode.CREDIT -> {
                tv_price_rate.text = selectedRate?.timeLabel
                cl_discount.visibility = View.GONE
            }
            else -> {
            }
        }
    }

    // Screen state kept for the whole process rather than per instance, so choices survive the
    // activity being recreated or reopened until resetState clears them. The instance property
    // selectedRate and many methods read and write these fields directly.
    companion object {
        // The alarm dialog's labels and its preselected row (the 5-minute alarm).
        // Each opening of the dialog adds the labels again; a label already listed is kept once.
        val ALARM_OPTIONS: MutableList<String> = object : ArrayList<String>() {
            override fun add(element: String) = !contains(element) && super.add(element)
        }
        const val DEFAULT_ALARM_INDEX = "0"
        /**
         * Bonus text from the picker result, which setPaymentMode shows for the bonus mode.
         */
        var idosoBonus: String = ""
        var selectedRate : Rate? = null
        /**
         * Code that selects the purchase branch in confirmPurchase and is sent in the debit order.
         * onItemClick and onActivityResult set "C", "D", "A", "E" or "B". Empty means no payment
         * has been chosen, which blocks confirmPurchase.
         */
        var paymentType: String = ""
        var selectedPaymentMethod = PaymentMethod.CREDIT
        var selectedCreditCard: CreditCard? = CreditCard()
        var cardNames = ArrayList<String>()
        var cardDescription: String = ""
        var cardLabel: String = ""
        /**
         * Method labels keyed by method code; resetState empties the map and loadPaymentLabels
         * refills it.
         */
        var paymentLabels = mutableMapOf<String, String>()
        /**
         * Last payment mode shown; onCreate restores the payment row from it.
         */
        var currentPaymentMode: PaymentMode = PaymentMode.DEFAULT
        var defaultQuantity: String = "0"
    }
}
