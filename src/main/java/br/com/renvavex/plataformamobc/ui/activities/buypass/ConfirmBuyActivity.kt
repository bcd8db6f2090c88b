/*
 * Runs the screen that confirms buying a pass or paying an open fare. onCreate passes this
 * activity to the onSuccess and onError of each of six presenters, fills titles from
 * screen-language entries in AppPreferences, and picks the rate to show from the intent, the
 * stored bike rates or the project's zaeRates. Tapping the payment row opens
 * ChargeBuyPassActivity. Its result, handled in onActivityResult, sets the companion's
 * paymentCode, card and AppConstants.currentCardType, which submitPurchase and submitWithPassword
 * later read to build their requests. Every request first checks connectivity, and presenter
 * callbacks store the returned data in AppPreferences before finishing or opening the next screen.
 */
package br.com.renvavex.plataformamobc.ui.activities.buypass

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import br.com.renvavex.mobfacil.BuildConfig
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.billet.BarcodeActivity
import br.com.renvavex.plataformamobc.ui.activities.selfie.SelfieActivity
import br.com.renvavex.plataformamobc.ui.activities.webview.BrowserActivity
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.button.MaterialButton
import app.ui.base2.BaseActivity
import app.ui.dialog.BuDialog
import app.ui.helpers.applyButtonEnabledState
import app.ui.helpers.setButtonEnabledStyle
import app.ui.helpers.provideSessionRepository as provideBoletoPresenter
import app.ui.helpers.provideNotificationRepository as provideDebitoPresenter
import app.ui.helpers.providePaymentPresenter
import app.ui.helpers.provideRatePresenter
import app.contracts.AppComponent
import app.models.AppModule
import app.login.BoletoPresenter
import app.login.BoletoPresenterImpl
import app.login.BoletoInteractorImpl
import app.login.DebitoPresenter
import app.login.DebitoView
import app.login.BoletoView
import app.payment.BuySubscriptionInteractorImpl
import app.payment.BuySubscriptionPresenter
import app.payment.BuySubscriptionPresenter as BuySubscriptionPresenterImpl
import app.payment.LoadingView
import app.payment.PaymentPresenter
import app.payment.PaymentView
import app.payment.MessageListener
import app.login.model.UserView
import app.login.model.UserInteractorImpl
import app.login.model.UserPresenter
import app.login.model.LoginPresenter2
import app.openrate.RatePresenter
import app.openrate.RateView
import app.model.User
import app.model.OpenRate
import app.model.CreditCard
import app.model.Rate
import app.model.ErrorMessage
import app.model.ScreenLanguages
import app.api.model.PaymentResponse
import app.api.model.BoletoResponseHolder
import app.api.model.BuySubscriptionResponse
import app.api.model.DebitUrlResponseHolder
import app.api.model.OpenRatesResponseHolder
import app.api.model.RateResponseHolder
import app.request.payment.PaymentParams
import app.request.vehicle.CardParams
import app.network.payload.UserUpdateRequest
import parking.request.PaymentRequest
import app.prefs.AppPreferences
import app.forms.AppConstants
import app.forms.ReportDialogListener as ErrorDialogClickListener
import br.com.renvavex.plataformamobc.utils.TICKETS
import app.forms.VehicleViewModel
import app.parking.model.CreditType
import app.parking.model.PaymentMode
import app.parking.model.PaymentMethod
import app.parking.model.ScreenName
import app.parking.model.TicketOperation
import x.a.a.g.a as DialogBuilder
import x.a.a.h
import x.g.a.u_2
import w.l.b.E0

/**
 * Implements several view interfaces so that one instance can be handed to every presenter's
 * onSuccess and onError. The presenters then call back into the show*, setLoading, onMessage and
 * onDataLoaded methods below.
 */
class ConfirmBuyActivity : BaseActivity(), DebitoView, MessageListener, LoadingView, BoletoView, RateView, PaymentView, UserView {
    /**
     * Screen-language entry for the buy-pass button. When it is non-null, its title replaces the
     * built-in buy_assinature string on the main button after loading ends or an error is shown.
     */
    internal var subscriptionOption: ScreenLanguages? = null

    lateinit var presenterUserUpdate: LoginPresenter2
    lateinit var presenter: BuySubscriptionPresenter
    lateinit var appPreferenceHelper: AppPreferences
    lateinit var debitPresenter: DebitoPresenter
    lateinit var boletoPresenter: BoletoPresenter
    lateinit var presenterRate: RatePresenter
    lateinit var generalPaymentPresenter: PaymentPresenter
    /**
     * Rate shown in the header. It is chosen in onCreate and replaced by rates returned from child
     * screens. submitWithPassword sends its rateBlock or rateId.
     */
    private var selectedRate: Rate? = null
    /**
     * Text put in tv_title_date_expires by showRate when the rate is a transportation card.
     * Nothing in this class assigns it beyond its empty initial value.
     */
    var buyPassLabel: String = ""
    /**
     * Taken from the BUY_PASS_KEY extra in onCreate; stays ATIVAR when that extra is absent.
     */
    var buyPassMode: TicketOperation = TicketOperation.ATIVAR

    /**
     * Request code from the RATES_TAB extra. onActivityResult treats a result with this code, like
     * one with BOX_COUNT, as a returned rate. Stays -1 when the extra is missing.
     */
    internal var rateRequestCode: Int = -1
    /**
     * Open fare passed under OPEN_RATE_ACTION. submitPurchase sends its openRatesToken, and
     * submitWithPassword uses that token as the rate code when the selected rate has no rateBlock.
     */
    private var ticketInfo: OpenRate? = null
    /**
     * Card returned by ChargeBuyPassActivity in CARD mode. Its cardtoken is sent only while
     * currentCardType is CARD, and resetPurchaseState replaces it with an empty CreditCard.
     */
    internal var creditCard: CreditCard = CreditCard()
    /**
     * User read from preferences in onCreate and replaced in showUserUpdate. Its credit text fills
     * the payment row when the credits option is chosen.
     */
    internal var currentUser: User? = null
    internal var selectedCount: Int? = 0
    /**
     * Holds the alert built most recently by showErrorDialog or onDataLoaded; each call replaces
     * it.
     */
    private var dialogBuilder: DialogBuilder? = null

    /**
     * Builds the component, creates the presenters, hands this activity to each as its success and
     * error target, then lays out the screen. The presenters must be assigned here before onPause
     * and onDestroy call detachView on them.
     */
    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A new AppComponent is built for each activity instance, with an AppModule bound to this
        // context. AppPreferences and several presenters come from it.
        val builder = AppComponent.builder()
        builder.appModule = AppModule(this)
        val appComponent = builder.build() as AppComponent

        boletoPresenter = provideBoletoPresenter(appComponent.boletoModule)
        presenter = BuySubscriptionPresenterImpl()
        presenterRate = provideRatePresenter(appComponent.rateModule)
        debitPresenter = provideDebitoPresenter(appComponent.debitoModule)
        generalPaymentPresenter = providePaymentPresenter(appComponent.paymentModule)
        appPreferenceHelper = appComponent.appPreferences()
        presenterUserUpdate = UserPresenter()

        // From here each presenter is assigned a second time. These later instances are the ones
        // passed to onSuccess and onError below and used for every request.
        presenterRate = appComponent.ratePresenter()

        val userInteractor = UserInteractorImpl()
        presenterUserUpdate = UserPresenter(userInteractor)

        val interactor = BuySubscriptionInteractorImpl()
        presenter = BuySubscriptionPresenterImpl(interactor)

        generalPaymentPresenter = appComponent.paymentPresenter()

        debitPresenter = appComponent.debitoPresenter()

        val boletoInteractor = BoletoInteractorImpl()
        boletoPresenter = BoletoPresenterImpl(boletoInteractor)

        // Runs after the final assignments, so callbacks come from the same instances that send
        // requests.
        presenterUserUpdate.onSuccess(this)
        presenterUserUpdate.onError(this)
        presenter.onSuccess(this)
        presenter.onError(this)
        debitPresenter.onSuccess(this)
        debitPresenter.onError(this)
        boletoPresenter.onSuccess(this)
        boletoPresenter.onError(this)
        presenterRate.onSuccess(this)
        presenterRate.onError(this)
        generalPaymentPresenter.onSuccess(this)
        generalPaymentPresenter.onError(this)

        // The layout has to be set before any findViewById call in this method.
        setContentView(R.layout.activity_confirm_buy)
        currentUser = appPreferenceHelper.user
        // Null when preferences hold no buy-pass entry. In that case the header keeps the texts
        // from the layout.
        subscriptionOption = TICKETS.getButton(appPreferenceHelper, ScreenName.BUTTON_BUY_PASS)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // Three screen-language lookups: the buy-pass button, whose title also becomes the
        // activity title, the bike payment-method row, and the bike buy-pass page.
        val buyPassButton = TICKETS.getButton(appPreferenceHelper, ScreenName.BUTTON_BUY_PASS)
        val paymentMethodBikePage = TICKETS.getButton(appPreferenceHelper, ScreenName.PAYMENT_METHOD_BIKE)
        val bikeBuyPassPage = TICKETS.getButton(appPreferenceHelper, ScreenName.BUY_PASS_BIKE)
        buyPassButton?.title?.let {
            title = it
        }

        // Only a configured buy-pass entry replaces the header and payment-row texts. The price
        // stays hidden until showRate displays a rate.
        if (subscriptionOption != null) {
            findViewById<TextView>(R.id.tv_title).text = subscriptionOption?.title
            findViewById<Button>(R.id.bt_buy_assinature).text = this.subscriptionOption?.title
            findViewById<TextView>(R.id.tv_title_ticket).text = bikeBuyPassPage?.title
            findViewById<TextView>(R.id.tv_title_date_expires).text = bikeBuyPassPage?.description

            findViewById<TextView>(R.id.tv_price_rate).visibility = View.GONE
            findViewById<TextView>(R.id.tv_label_card_pay).text = paymentMethodBikePage?.title
            findViewById<TextView>(R.id.tv_label_pay).text = paymentMethodBikePage?.description
        }

        if (intent.hasExtra(AppConstants.LOCATION_KEY)) {
            intent.getParcelableExtra<LatLng>(AppConstants.LOCATION_KEY)
        }

        // When the extra is absent, the code stays -1.
        if (intent.hasExtra(AppConstants.RATES_TAB)) {
            rateRequestCode = intent.getIntExtra(AppConstants.RATES_TAB, -1)
        }

        if (intent.hasExtra(AppConstants.BUY_PASS_KEY)) {
            buyPassMode = intent.getParcelableExtra(AppConstants.BUY_PASS_KEY)
        }

        // An open fare turns the screen into a payment for that fare. The ticket description, date
        // and value come from the OpenRate, cl_buy is disabled, and the payment-fares entry
        // supplies both titles.
        if (intent.hasExtra(AppConstants.OPEN_RATE_ACTION)) {
            ticketInfo = intent.getParcelableExtra(AppConstants.OPEN_RATE_ACTION)
            findViewById<TextView>(R.id.tv_title_ticket).text = ticketInfo?.description
            findViewById<TextView>(R.id.tv_title_date_expires).text = ticketInfo?.date

            val buttonSubscription =
                TICKETS.getButton(appPreferenceHelper, ScreenName.BUTTON_PAYMENT_FARES)
            findViewById<ConstraintLayout>(R.id.cl_buy).isClickable = false
            findViewById<ConstraintLayout>(R.id.cl_buy).isEnabled = false
            findViewById<TextView>(R.id.tv_title).text = buttonSubscription?.title
            findViewById<Button>(R.id.bt_buy_assinature).text = buttonSubscription?.title
            findViewById<TextView>(R.id.tv_price_rate).text = ticketInfo?.value
            findViewById<TextView>(R.id.tv_price_rate).visibility = View.VISIBLE
        }

        // Rate choice, in order of precedence: the bikeRate extra, then the first stored bikeRates
        // entry with defaultRate true, then a placeholder. The placeholder's description "default"
        // makes showRate show the buy_signature strings.
        selectedRate = intent.getParcelableExtra("bikeRate")
        if (selectedRate == null) {
            val rate = this.appPreferenceHelper.rate
            if (rate != null) {
                val x = rate.bikeRates
                if (x != null) {
                    for (i in x) {
                        if (i.defaultRate == true) {
                            selectedRate = i
                            break
                        }
                    }
                }
            }
            if (selectedRate == null) {
                selectedRate = Rate(title = "default", price = "", description = "default")
            }
        }
        // When the bike project has zaeRates, they override the choice above. selectedRate is
        // cleared and set to the first entry with defaultRate true, and only then is showRate
        // called. For example, with zaeRates [A with defaultRate false, B with defaultRate true],
        // B is shown; if no entry is a default, selectedRate stays null and the header is left as
        // is.
        val y = appPreferenceHelper.bikeProject.zaeRates
        if (y != null) {
            this.selectedRate = null
            for (i in y) {
                if (i.defaultRate == true) {
                    this.selectedRate = i
                    break
                }
            }
            this.selectedRate?.let {
                showRate(it)
            }
        }

        // Tapping the cl_buy area and tapping the main button both start submitPurchase.
        findViewById<ConstraintLayout>(R.id.cl_buy).setOnClickListener {
            submitPurchase(this)
        }

        // Opens the payment-method chooser in card mode. Its answer arrives in onActivityResult
        // under request code DAYS_PER_WEEK.
        findViewById<ConstraintLayout>(R.id.cl_option_pay).setOnClickListener {
            val intent = Intent(this, ChargeBuyPassActivity::class.java)
            intent.putExtra(AppConstants.EXTRA_PAYMENT_KEY, PaymentMode.CARD)
            startActivityForResult(intent, AppConstants.DAYS_PER_WEEK)
        }

        findViewById<ImageButton>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // These labels have to be present before a card result arrives, because showPaymentOption
        // looks them up by paymentType.code to build the card summary.
        paymentTypeLabels["credit"] = getString(R.string.credit)
        paymentTypeLabels["debit"] = getString(R.string.debit)
        findViewById<MaterialButton>(R.id.bt_buy_assinature).setOnClickListener {
            submitPurchase(this)
        }
    }

    /**
     * The purchase choices live in the companion. They are therefore shared by every instance of
     * this activity and stay set after it closes, until resetPurchaseState clears them.
     */
    companion object {
        /**
         * Card number followed by paymentDescription; shown in the payment row.
         */
        internal var paymentSummary: String = ""
        /**
         * Credit or debit, taken from the CARD_TYPE_KEY extra. Its code selects the label in
         * paymentTypeLabels.
         */
        internal var paymentType: PaymentMethod = PaymentMethod.CREDIT

        /**
         * One-letter code of the chosen method, set in onActivityResult: C for card, D for boleto,
         * T for tariff, A for credits. It is empty until a choice is made, and submitPurchase
         * sends it as the type.
         */
        internal var paymentCode: String = ""

        /**
         * Maps a payment-method key ("credit" or "debit", filled in onCreate) to its display
         * label.
         */
        internal var paymentTypeLabels: MutableMap<String, String> = mutableMapOf<String, String>()
        /**
         * Suffix of the form " - <label>", built by showPaymentOption for the card summary.
         */
        internal var paymentDescription: String = ""


        /**
         * Sends the open-fare payment. It disables the main button and builds CardParams from the
         * user's globalId, the card token, paymentCode and the open fare token. It then calls
         * presenterRate.openRates, whose success lands in showOpenRates. Without a network, or on
         * an exception, it shows an alert through onDataLoaded, which re-enables the button.
         * Because it lives in the companion, it takes the activity as a parameter.
         */
        internal fun submitPurchase(context: ConfirmBuyActivity) {
            val button = context.findViewById<MaterialButton>(R.id.bt_buy_assinature)
            setButtonEnabledStyle(button, false)
            // A missing user gives an empty globalId instead of failing.
            val globalId = context.appPreferenceHelper.user?.globalId ?: ""

            val type = paymentCode
            // When ticketInfo is null, the null-safe call yields null and toString turns it into
            // the text "null".
            val code = context.ticketInfo?.openRatesToken.toString()
            // The card token is sent only for card payments. For example, after a boleto choice
            // currentCardType is BILL, so index is empty even if a card was picked earlier.
            val index =
                if (AppConstants.currentCardType == CreditType.CARD) context.creditCard.cardtoken.toString() else ""
            // userToken is preferred; an empty userToken falls back to accessToken.
            val token = if (context.appPreferenceHelper.userToken == "") context.appPreferenceHelper.accessToken else context.appPreferenceHelper.userToken
            val cardParams = CardParams(token, globalId, index, type, code)
            context.currentFocus?.let {
                context.hideKeyboard(it)
            }
            try {
                // activeNetworkInfo is null when no network is active. Both that case and a
                // network that is not connected lead to the no-connection alert.
                val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo = connectivityManager.activeNetworkInfo
                if (networkInfo == null || !networkInfo.isConnected) {
                    val errorMessage = ErrorMessage()
                    errorMessage.message.userTitle = context.getString(R.string.alert)
                    errorMessage.message.userMessage = context.getString(R.string.message_internet_connection)
                    context.onDataLoaded(errorMessage)
                } else {
                    context.presenterRate.openRates(cardParams)
                }
            } catch (e: Exception) {
                Log.e("Plataforma", "Error: ", e)
                val errorMessage = ErrorMessage()
                errorMessage.message.userTitle = context.getString(R.string.alert)
                errorMessage.message.userMessage = context.getString(R.string.message_internet_error)
                context.onDataLoaded(errorMessage)
            }

        }
    }
    /**
     * Clears the shared purchase choices after the debit URL arrives. paymentTypeLabels becomes an
     * empty map, so the credit and debit labels stay empty until onCreate runs again.
     */
    internal fun resetPurchaseState() {
        paymentCode = ""
        paymentType = PaymentMethod.CREDIT
        creditCard = CreditCard()
        paymentDescription = ""
        paymentSummary = ""
        paymentTypeLabels = mutableMapOf<String, String>()

    }

    /**
     * Hides the soft keyboard for the window that holds the given view. The flag value 0 adds no
     * extra conditions.
     */
    fun hideKeyboard(view: View) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * The toolbar's up arrow closes the screen, the same as the back image button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }


    override fun onPause() {
        super.onPause()
        // Only the subscription presenter is detached here; the other four are detached in
        // onDestroy.
        presenter.detachView()
    }

    // Requests still pending when the screen closes are dropped with it.
    override fun onDestroy() {
        super.onDestroy()
        generalPaymentPresenter.detachView()
        boletoPresenter.detachView()
        debitPresenter.detachView()
        presenterRate.detachView()
    }

    /**
     * Each time the screen returns to the foreground, it refreshes the user through
     * presenterUserUpdate.login, using globalId and the same token fallback as the purchase calls.
     * The answer arrives in showUserUpdate. Without a connection, the no-connection alert is shown
     * instead.
     */
    override fun onResume() {
        super.onResume()

        val globalId = this.appPreferenceHelper.user?.globalId ?: ""
        val token = if (appPreferenceHelper.userToken == "") appPreferenceHelper.accessToken else appPreferenceHelper.userToken
        val loginRequest = UserUpdateRequest(globalId, token)
        try {
            val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            if (networkInfo == null || !networkInfo.isConnected) {
                val errorMessage = ErrorMessage()
                errorMessage.message.userTitle = getString(R.string.alert)
                errorMessage.message.userMessage = getString(R.string.message_internet_connection)
                onDataLoaded(errorMessage)
            } else {
                presenterUserUpdate.login(loginRequest)
            }
        } catch (e: Exception) {
            Log.e("Plataforma", "Error: ", e)
            val errorMessage = ErrorMessage()
            errorMessage.message.userTitle = getString(R.string.alert)
            errorMessage.message.userMessage = getString(R.string.message_internet_error)
            onDataLoaded(errorMessage)
        }

    }

    /**
     * Handles the boleto result. It lets touches reach the window again, re-enables the button,
     * stores any inbox messages, and clears the VehicleViewModel value. The response is stored in
     * preferences before BarcodeActivity is opened.
     */
    override fun showBoletoResponse(response: BoletoResponseHolder) {
        // GLOBALIZA O BOLETO
        this@ConfirmBuyActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)//remove the disable interaction
        val button = findViewById<MaterialButton>(R.id.bt_buy_assinature)
        applyButtonEnabledState(button, true)
        response.data?.inboxMessages?.let {
            this.appPreferenceHelper.inboxMessages = it
        }
        ViewModelProvider(this).get(VehicleViewModel::class.java).updateValue("")

        this.appPreferenceHelper.boleto = response // SE FOR BOLETO EXIBE A TELA COM O FINALIZADO
        onActivityResultLaunch(BarcodeActivity::class.java)
    }

    /**
     * Stores tickets and the user only when the response carries them, then closes the screen
     * whether or not data came back.
     */
    override fun showSubscriptionResult(buySubscriptionResponse: BuySubscriptionResponse) {
        val data = buySubscriptionResponse.data
        if (data != null) {
            data.tickets?.let {
                appPreferenceHelper.tickets = it
            }
            data.user?.let {
                appPreferenceHelper.user = it
            }
        }
        finish()
    }

    /**
     * setEnabled receives the loading flag here, so true shows the layout_loading overlay. While
     * loading, the progress bar appears and the button text is cleared. When loading ends, the bar
     * is hidden only if the window has focus, and the button gets back the configured title or
     * buy_assinature.
     */
    override fun setLoading(loading: Boolean) {
        setEnabled(loading)
        if (loading) {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            findViewById<Button>(R.id.bt_buy_assinature).text = ""
        } else {
            if (hasWindowFocus()) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            }
            findViewById<Button>(R.id.bt_buy_assinature).text = if (subscriptionOption != null) subscriptionOption?.title else getString(R.string.buy_assinature)
        }
    }

    /**
     * Presenter messages replace the expiry and description line under the ticket title.
     */
    override fun onMessage(description: String) {
        findViewById<TextView>(R.id.tv_title_date_expires).text = description
    }

    /**
     * true makes layout_loading visible. false makes it invisible but keeps its space in the
     * layout.
     */
    override fun setEnabled(enabled: Boolean) {
        findViewById<View>(R.id.layout_loading).visibility = if (enabled) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Error path for presenter failures. It lets touches reach the window again and builds an
     * alert from userTitle and userMessage, with an OK label and an ErrorDialogClickListener. The
     * alert is shown only while the window has focus, but the main button is re-enabled and
     * retitled either way.
     */
    override fun showErrorDialog(message: ErrorMessage) {
        this.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)//remove the disable interaction
        val fragment = Fragment()
        dialogBuilder = DialogBuilder(this).apply {
            h(R.color.colorPrimary)
            a(R.color.greyish_brown)
            B = getDrawable(R.drawable.ic_alert_message)
            b = message.message.userTitle
            // userMessage may contain HTML markup, which fromHtml turns into styled text.
            k = Html.fromHtml(message.message.userMessage)
            l = getString(R.string.ok)
            e(R.color.colorPrimary)
            p = h.c(a, R.color.greyish_brown)
            S = true
            t = ErrorDialogClickListener(message, fragment, this@ConfirmBuyActivity)
            w = false
            x = false
        }
        // Without window focus, the dialog is built but never shown, so the only visible change is
        // the re-enabled button.
        if (hasWindowFocus()) {
            dialogBuilder?.g()
        }

        findViewById<MaterialButton>(R.id.bt_buy_assinature).let{applyButtonEnabledState(it, true)}
        findViewById<Button>(R.id.bt_buy_assinature).text =
            if (subscriptionOption != null) subscriptionOption?.title else getString(R.string.buy_assinature)
    }

    /**
     * Same alert and button reset as showErrorDialog. Within this class it reports local failures:
     * no connection, or an exception while sending.
     */
    override fun onDataLoaded(message: ErrorMessage) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)//remove the disable interaction
        val fragment = Fragment()
        dialogBuilder = DialogBuilder(this).apply {
            h(R.color.colorPrimary)
            a(R.color.greyish_brown)
            B = getDrawable(R.drawable.ic_alert_message)
            b = message.message.userTitle
            k = Html.fromHtml(message.message.userMessage)
            l = getString(R.string.ok)
            e(R.color.colorPrimary)
            p = h.c(a, R.color.greyish_brown)
            S = true
            t = ErrorDialogClickListener(message, fragment, this@ConfirmBuyActivity)
            w = false
            x = false
        }
        if (hasWindowFocus()) {
            dialogBuilder?.g()
        }
        val button = findViewById<MaterialButton>(R.id.bt_buy_assinature)
        applyButtonEnabledState(button, true)
        findViewById<Button>(R.id.bt_buy_assinature).text =
            if (subscriptionOption != null) subscriptionOption?.title else getString(R.string.buy_assinature)
    }

    /**
     * Routes child-screen results by request code. A cancelled result for 111, the selfie screen
     * opened in showUserUpdate, closes this screen. DAYS_PER_WEEK carries the chosen payment mode.
     * The rate request code or BOX_COUNT carries a new rate.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 4 && data != null) {
            data.getStringExtra("password")
        }
        if (resultCode == Activity.RESULT_CANCELED && requestCode == 111) {
            finish()
        }
        if (AppConstants.DAYS_PER_WEEK == requestCode) {
            if (data != null) {
                if (data.hasExtra(AppConstants.EXTRA_PAYMENT_KEY)) {
                    // Each mode sets a CreditType and the one-letter paymentCode. For example, a
                    // CARD result sets CARD and "C", takes the card and its PaymentMethod from the
                    // extras, and shows the card summary. Any mode not listed counts as credits,
                    // with code "A".
                    when(data.getSerializableExtra(AppConstants.EXTRA_PAYMENT_KEY) as PaymentMode) {
                        PaymentMode.BILLET -> {
                            AppConstants.currentCardType = CreditType.BILL
                            paymentCode = "D"
                            showPaymentOption(PaymentMode.BILLET)
                        }
                        PaymentMode.TARIFF -> {
                            AppConstants.currentCardType = CreditType.TARIFF
                            paymentCode = "T"
                            // A TARIFF result must carry a Rate under RATES_TAB; the cast throws
                            // if it is missing. The rate is then shown in the header instead of
                            // the payment row.
                            selectedRate = data.getParcelableExtra<Rate>(AppConstants.RATES_TAB) as Rate
                            showRate(selectedRate)
                        }
                        PaymentMode.CARD -> {
                            AppConstants.currentCardType = CreditType.CARD
                            paymentCode = "C"
                            // A CARD result must carry both the card and its PaymentMethod; either
                            // cast throws if its extra is absent.
                            creditCard = data.getParcelableExtra<CreditCard>(AppConstants.CREDIT_CARD_KEY) as CreditCard
                            paymentType = data.getSerializableExtra(AppConstants.CARD_TYPE_KEY) as PaymentMethod
                            showPaymentOption(PaymentMode.CARD)
                        }
                        else -> {
                            AppConstants.currentCardType = CreditType.CREDITS
                            paymentCode = "A"
                            showPaymentOption(PaymentMode.CREDIT)
                        }
                    }
                }
                if (-1 == resultCode && AppConstants.MAX_DAYS == requestCode) {
                    finish()
                }
            }
        } else if ((rateRequestCode == requestCode || AppConstants.BOX_COUNT == requestCode) && data != null) {
            if (data.hasExtra(AppConstants.RATES_TAB)) {
                selectedRate = data.getParcelableExtra<Rate>(AppConstants.RATES_TAB) as Rate
                showRate(selectedRate)
            }
        }
    }

    override fun showRates(rateResponseHolder: RateResponseHolder) {

    }

    /**
     * A successful open-fare payment started by submitPurchase just closes the screen.
     */
    override fun showOpenRates(openRatesResponseHolder: OpenRatesResponseHolder) {
        finish()
    }

    /**
     * Success of startPayment in the bicicletar and marica flavors: stores the returned user, if
     * any, and closes the screen.
     */
    override fun showPaymentResult(response: PaymentResponse) {
        response.data?.user?.let {
            appPreferenceHelper.user = it
        }

        finish()
    }

    /**
     * Shows a rate in the header: title, visible price and description. The placeholder with
     * description "default" shows the buy_signature strings. A transportation-card rate opens a
     * BuDialog and shows buyPassLabel as the description. cl_buy is set to wrap its content, and
     * the price is repeated in tv_cad. A null rate leaves the views unchanged.
     */
    fun showRate(selectedRate: Rate?) {
        if (selectedRate != null) {
            findViewById<TextView>(R.id.tv_title_ticket).text =
                if (selectedRate.description == "default") getString(R.string.buy_signature_title) else selectedRate.title
            findViewById<TextView>(R.id.tv_price_rate).text = selectedRate.price
            findViewById<TextView>(R.id.tv_price_rate).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_title_date_expires).text =
                if (selectedRate.description == "default") getString(R.string.buy_signature) else if (selectedRate.isTransportationCard == true) {
                    val fm = supportFragmentManager
                    BuDialog().apply {
                        E0()
                        show(fm, "BU")
                    }
                    buyPassLabel
                } else selectedRate.description

            val layoutParams = findViewById<ConstraintLayout>(R.id.cl_buy).layoutParams
            layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
            findViewById<ConstraintLayout>(R.id.cl_buy).layoutParams = layoutParams
            findViewById<TextView>(R.id.tv_cad).text = selectedRate.price
        }
    }


    /**
     * Updates the payment row for the chosen mode. DEFAULT reads the "PAYMENT_OPTION" screen-language
     * entry and falls back to built-in strings for each missing field.
     */
    fun showPaymentOption(paymentMode: PaymentMode) {
        var optionButton: ScreenLanguages? = null

        when(paymentMode) {
            // Takes the first screen-language entry named PAYMENT_OPTION. Each missing title or
            // description falls back to its own string, so a partial entry is allowed.
            PaymentMode.DEFAULT -> {
                val subscriptionList = appPreferenceHelper.screenLanguages
                if (subscriptionList != null) {
                    for (item in subscriptionList) {
                        if (item.name == "PAYMENT_OPTION") {
                            optionButton = item
                            break
                        }
                    }
                }
                findViewById<TextView>(R.id.tv_label_card_pay).text =
                    if (optionButton != null && optionButton.title != null) optionButton.title else getString(R.string.payment_option)
                findViewById<TextView>(R.id.tv_label_pay).text =
                    if (optionButton != null && optionButton.description != null) optionButton.description else getString(R.string.choose_payment_option)
            }
            // Boleto uses the same string for both lines and a bar-code icon.
            PaymentMode.BILLET -> {
                findViewById<TextView>(R.id.tv_label_card_pay).text = getString(R.string.boleto)
                findViewById<TextView>(R.id.tv_label_pay).text = getString(R.string.boleto)
                findViewById<TextView>(R.id.tv_label_pay).textSize = 16f
                findViewById<TextView>(R.id.tv_label_pay).setTextColor(
                    ContextCompat.getColor(findViewById<TextView>(R.id.tv_label_pay).context, R.color.colorGreyMedium))
                findViewById<ImageView>(R.id.iv_option_pay).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_option_pay).setImageDrawable(getDrawable(R.drawable.ic_bar_code))
            }
            PaymentMode.TARIFF -> {
                findViewById<TextView>(R.id.tv_label_card_pay).text = getString(R.string.boleto)
                findViewById<TextView>(R.id.tv_label_pay).text = getString(R.string.boleto)
                findViewById<TextView>(R.id.tv_label_pay).textSize = 16f
                findViewById<TextView>(R.id.tv_label_pay).setTextColor(
                    ContextCompat.getColor(
                        findViewById<TextView>(R.id.tv_label_pay).context,
                        R.color.colorGreyMedium))
                findViewById<ImageView>(R.id.iv_option_pay).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_option_pay).setImageDrawable(getDrawable(R.drawable.ic_ticket_active))
            }
            PaymentMode.CARD -> {
                // For example, if paymentType.code is "credit", the summary is the card number,
                // then " - ", then the R.string.credit text.
                paymentDescription = " - " + paymentTypeLabels[paymentType.code]
                paymentSummary = creditCard.number + paymentDescription

                findViewById<TextView>(R.id.tv_label_card_pay).text = ""
                findViewById<TextView>(R.id.tv_label_pay).textSize = 18f
                findViewById<TextView>(R.id.tv_label_pay).setTextColor(ContextCompat.getColor(this, R.color.black))
                findViewById<TextView>(R.id.tv_label_pay).text = paymentSummary
                findViewById<ImageView>(R.id.iv_option_pay).visibility = View.VISIBLE
                // Only a non-empty image value is passed to the loading chain for the icon;
                // otherwise the icon is hidden.
                if (creditCard.image != null && (creditCard.image?.length ?: 0 ) > 0) {
                    u_2.d()
                        .f(creditCard.image)
                        .b(findViewById<ImageView>(R.id.iv_option_pay), null)
                } else {
                    findViewById<ImageView>(R.id.iv_option_pay).visibility = View.GONE
                }
            }
            else -> {
                findViewById<ImageView>(R.id.iv_option_pay).setImageDrawable(getDrawable(R.drawable.ic_coin_stack))
                findViewById<TextView>(R.id.tv_label_card_pay).text = getString(R.string.use_my_credits)
                findViewById<TextView>(R.id.tv_label_pay).text = currentUser?.credit
                findViewById<TextView>(R.id.tv_label_pay).textSize = 16f
                findViewById<TextView>(R.id.tv_label_pay).setTextColor(ContextCompat.getColor(findViewById<TextView>(R.id.tv_label_pay).context, R.color.colorGreyMedium))
                findViewById<ImageView>(R.id.iv_option_pay).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Builds and sends the purchase. In the bicicletar and marica flavors, it sends PaymentParams
     * (token, globalId, card token, rate code) to generalPaymentPresenter.startPayment, answered
     * in showPaymentResult. Other flavors send a PaymentRequest with the rateId, the card token
     * for card payments, the password, the imei and the token to startBuySubscription, answered in
     * showSubscriptionResult. The password is used only in that second case.
     */
    fun submitWithPassword(password: String) {
        val button = findViewById<MaterialButton>(R.id.bt_buy_assinature)
        setButtonEnabledStyle(button, false)
        val globalId = this.appPreferenceHelper.user?.globalId ?: ""

        var loginRequest = PaymentRequest("","","","","","")
        var paymentParams = PaymentParams()


        if (BuildConfig.FLAVOR == "bicicletar" || BuildConfig.FLAVOR == "marica") {
            val token = if (this.appPreferenceHelper.userToken == "") this.appPreferenceHelper.accessToken else this.appPreferenceHelper.userToken
            val index = creditCard.cardtoken.toString()
            // rateBlock takes precedence, then the open fare token. If both are null, toString
            // gives the text "null".
            val rateCode = (selectedRate?.rateBlock ?: ticketInfo?.openRatesToken).toString()
            paymentParams = PaymentParams(token, globalId, index, rateCode)
        } else {
            val type = selectedRate?.rateId.toString()
            val index = if (AppConstants.currentCardType == CreditType.CARD) creditCard.cardtoken.toString() else ""
            val imei = this.appPreferenceHelper.imei
            val token = if (this.appPreferenceHelper.userToken == "") this.appPreferenceHelper.accessToken else this.appPreferenceHelper.userToken
            loginRequest = PaymentRequest(type, index, password, imei, token, globalId)
        }

        this.currentFocus?.let {
            hideKeyboard(it)
        }
        try {
            val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            if (networkInfo == null || !networkInfo.isConnected) {
                val errorMessage = ErrorMessage()
                errorMessage.message.userTitle = getString(R.string.alert)
                errorMessage.message.userMessage = getString(R.string.message_internet_connection)
                onDataLoaded(errorMessage)
            } else {
                // The flavor test is repeated here so that each flavor sends the request object
                // built for it above.
                if (BuildConfig.FLAVOR == "bicicletar" || BuildConfig.FLAVOR == "marica") {
                    generalPaymentPresenter.startPayment(paymentParams)
                } else {
                    presenter.startBuySubscription(loginRequest)
                }
            }
        } catch (e: Exception) {
            Log.e("Plataforma", "Error: ", e)
            val errorMessage = ErrorMessage()
            errorMessage.message.userTitle = getString(R.string.alert)
            errorMessage.message.userMessage = getString(R.string.message_internet_error)
            onDataLoaded(errorMessage)
        }

    }

    /**
     * Handles the debit result. It lets touches reach the window again, re-enables the button, and
     * clears the shared purchase choices. It then opens BrowserActivity at the returned url under
     * request code MAX_DAYS. The response data must be non-null, since the !! throws otherwise.
     */
    override fun showDebitoResponse(debitUrlResponseHolder: DebitUrlResponseHolder) {
        this@ConfirmBuyActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)//remove the disable interaction
        val button = findViewById<MaterialButton>(R.id.bt_buy_assinature)
        applyButtonEnabledState(button, true)
        resetPurchaseState()
        val bundle = Bundle()
        bundle.putString("url", debitUrlResponseHolder.data!!.url)
        onActivityResultLaunchWithExtras(BrowserActivity::class.java, AppConstants.MAX_DAYS, bundle)

    }

    /**
     * Result of the refresh started in onResume. A returned user is stored in preferences and in
     * currentUser. If the stored user requires a selfie, SelfieActivity opens under request code
     * 111, and cancelling it closes this screen through onActivityResult.
     */
    override fun showUserUpdate(resume: PaymentResponse) {
        resume.data?.user?.let {
            appPreferenceHelper.user = it
            currentUser = it
        }
        if (appPreferenceHelper.user?.selfieStatus?.required == true) {
            onActivityResultShow(SelfieActivity::class.java, 111)
        }
    }

}
