/*
 * Drives the irregularity screen. On creation it registers itself as the success and error view of
 * three injected presenters, checks connectivity and asks the irregularity presenter to load data
 * for the current session. showIrregularityResponse then fills the summary and the vehicle list,
 * and passes the default payment option to showPaymentOption, which stores it in selectedPayment
 * and sets paymentType. The regularize button reads that shared state and either sends a debit
 * request, whose returned URL opens BrowserActivity, or starts a payment through the payment
 * presenter. Results arrive through showPaymentResult, showDebitoResponse and onActivityResult,
 * and every reported failure, including a missing network, ends in onDataLoaded.
 */
package br.com.renvavex.plataformamobc.ui.activities.irregularity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Parcelable
import android.text.Html
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.renvavex.mobfacil.R
import app.ui.helpers.applyButtonEnabledState
import app.ui.helpers.setButtonEnabledStyle
import app.ui.helpers.setupToolbar
import app.model.ErrorMessage
import app.model.JourneyAction
import app.model.Layout
import app.model.PaymentOption
import app.api.model.DebitUrlResponseHolder
import app.api.model.IrregularityResponseHolder
import app.api.model.PaymentResponse
import app.prefs.AppPreferences
import parking.request.FormPaymentRequest
import app.request.payment.PaymentParams
import app.request.vehicle.SessionParams
import app.contracts.AppComponent as DaggerAppComponent
import app.models.AppModule
import br.com.renvavex.plataformamobc.ui.activities.payments.PaymentsActivity
import br.com.renvavex.plataformamobc.ui.activities.webview.BrowserActivity
import app.ticket.adapter.IrregularityAdapter
import app.ticket.adapter.SpacingItemDecoration
import app.ui.base2.BaseActivity
import app.login.DebitoPresenter
import app.login.LoginPresenter as DebitoPresenterImpl
import app.login.DebitoView
import app.irregularity.IrregularityPresenter
import app.irregularity.IrregularityPresenterImpl
import app.irregularity.IrregularityView
import app.payment.PaymentContract
import app.payment.PaymentPresenter as PaymentPresenterImpl
import app.payment.PaymentView
import app.forms.ActionDialogListener
import app.forms.AppConstants
import app.forms.ReportDialogListener
import app.parking.model.PaymentMethod as TypePaymentEnum
import com.google.android.material.button.MaterialButton
import com.squareup.picasso.Picasso
import x.a.a.h as DialogColors
import x.a.a.g.a as DialogBuilder
import javax.inject.Inject

/**
 * Implements three view interfaces so that one screen receives callbacks from the irregularity,
 * payment and debit presenters. The same instance is handed to each presenter's onSuccess and
 * onError in onCreate.
 */
class IrregularityActivity : BaseActivity(), IrregularityView,PaymentView, DebitoView {

    /**
     * Entry of the stored screen languages named BUTTON_IRREGULARITY, or null when the list or the
     * entry is missing. Its title labels both the toolbar and the browser screen opened for debit
     * payments.
     */
    var irregularityButton: JourneyAction? = null

    /**
     * Supplies the user token, access token, globalId and irregularity product token for every
     * request built on this screen.
     */
    @Inject
    lateinit var appPreferenceHelper: AppPreferences
    /**
     * Declared as the contract type, then replaced by injectGeneralPaymentPresenter. It receives
     * startPayment for every tap whose paymentType is not DEBIT.
     */
    @Inject
    lateinit var generalPaymentPresenter: PaymentContract

    /**
     * Assigned only when a response carries a vehicle list. Until then this lateinit field is
     * unset, and reading it throws.
     */
    lateinit var adapter: IrregularityAdapter
    @Inject
    lateinit var presenter: IrregularityPresenter

    @Inject
    lateinit var debitPresenter: DebitoPresenter
    /**
     * Rebuilt on each debit tap just before requestDebitoUpdate. It holds the latest debit
     * request, or null before the first one.
     */
    private var debitRequest: FormPaymentRequest? = null


    /**
     * Its token is sent as formPaymentToken. When it is null, an empty string is sent instead.
     */
    private var selectedPayment: PaymentOption? = null
    /**
     * Chooses the branch the regularize button takes: DEBIT goes through the debit presenter, and
     * any other value goes through startPayment with its code as selectedCardType. It stays CREDIT
     * until an option sets it.
     */
    private var paymentType: TypePaymentEnum = TypePaymentEnum.CREDIT
    /**
     * Becomes true once showPaymentResult runs. After that, back press finishes the activity
     * directly instead of using the default back handling.
     */
    private var responseReceived = false
    /**
     * Marker passed to showPaymentOption for the server's default option. It makes that method
     * pick the card type and load the flag icon. Its value only needs to differ from defaultIndex.
     */
    private val unsetIndex = -2
    /**
     * Passed for options returned by PaymentsActivity. Because it differs from unsetIndex, only
     * the title and description are refreshed, and paymentType comes from the result extras.
     */
    private var defaultIndex = -1

    // injected after the fields, replacing them with the concrete presenters
    @Inject
    fun injectGeneralPaymentPresenter(presenter: PaymentPresenterImpl) {
        this.generalPaymentPresenter = presenter
    }

    @Inject
    fun injectIrregularityPresenter(presenter: IrregularityPresenterImpl) {
        this.presenter = presenter
    }

    @Inject
    fun injectDebitPresenter(presenter: DebitoPresenterImpl) {
        this.debitPresenter = presenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_irregularity)

        // Injection must run before any preference or presenter field is used below. These fields
        // are lateinit, so reading one earlier throws.
        DaggerAppComponent
            .builder()
            .appModule(AppModule(this))
            .build()
            .inject(this)

        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)

        // A null language list or a missing entry leaves the field null, and the toolbar title
        // falls back to the aviso_irregularidade string.
        irregularityButton =
            appPreferenceHelper.getScreenLanguages()?.find { it.name == "BUTTON_IRREGULARITY" }

        setupToolbar(
            this,
            R.id.toolbar,
            irregularityButton?.title ?: getString(R.string.aviso_irregularidade),
            true
        )

        // Registering for callbacks before any request starts gives a response or error from
        // loadIrregularity, startPayment or requestDebitoUpdate a view to reach.
        generalPaymentPresenter.onError(this)
        generalPaymentPresenter.onSuccess(this)
        presenter.onError(this)
        presenter.onSuccess(this)
        debitPresenter.onSuccess(this)
        debitPresenter.onError(this)

        // An empty user token falls back to the access token, and a missing user gives an empty
        // globalId. The payment and debit requests below repeat the same token rule.
        val sessionParams = SessionParams(
            userToken = if (appPreferenceHelper.getUserToken() == "") appPreferenceHelper.getAccessToken() else appPreferenceHelper.getUserToken(),
            globalId = appPreferenceHelper.getUser()?.globalId ?: ""
        )

        // With no active network, or one that is not connected, the load is skipped and the
        // internet-connection alert goes through onDataLoaded. An exception from the check or from
        // the load call shows the internet-error alert instead.
        try {
            val connectivityManager =
                getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            if (networkInfo == null || !networkInfo.isConnected) {
                ErrorMessage().also {
                    it.message.userTitle = getString(R.string.alert)
                    it.message.userMessage = getString(R.string.message_internet_connection)
                    onDataLoaded(it)
                }
            } else {
                presenter.loadIrregularity(sessionParams)
            }
        } catch (e: Exception) {
            Log.e("Plataforma", "Error: ", e)
            ErrorMessage().also {
                it.message.userTitle = getString(R.string.alert)
                it.message.userMessage = getString(R.string.message_internet_error)
                onDataLoaded(it)
            }
        }

        // Tapping the summary opens PaymentsActivity for a result under BOX_COUNT. The option
        // chosen there comes back through onActivityResult.
        findViewById<ConstraintLayout>(R.id.cl_resume_bottom)
            .apply {
                setOnClickListener {
                    this@IrregularityActivity.startActivityForResult(
                        Intent(
                            this@IrregularityActivity, PaymentsActivity::class.java
                        ), AppConstants.BOX_COUNT
                    )
                }
            }

        findViewById<Button>(R.id.bt_resume_regularize_now)
            .apply {
                setOnClickListener {
                    // The product token is the irregularity token from the stored user's popup. If
                    // any link in that safe-call chain is null, Kotlin's toString on a null value
                    // turns it into the text null instead of failing.
                    if (paymentType == TypePaymentEnum.DEBIT) {
                        debitRequest = FormPaymentRequest(
                            globalId = appPreferenceHelper.getUser()?.globalId ?: "",
                            productToken = appPreferenceHelper.getUser()?.irregularityPopup?.irregularity?.irregularityToken.toString(),
                            userToken = if (appPreferenceHelper.getUserToken() == "") appPreferenceHelper.getAccessToken() else appPreferenceHelper.getUserToken(),
                            formPaymentToken = selectedPayment?.token ?: ""
                        )
                        try {
                            val connectivityManager =
                                getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                            val networkInfo = connectivityManager.activeNetworkInfo
                            if (networkInfo == null || !networkInfo.isConnected) {
                                ErrorMessage().also {
                                    it.message.userTitle = getString(R.string.alert)
                                    it.message.userMessage =
                                        getString(R.string.message_internet_connection)
                                    onDataLoaded(it)
                                }
                            } else {
                                // debitRequest was assigned just above on the same tap, so the
                                // non-null assertion holds here.
                                debitPresenter.requestDebitoUpdate(debitRequest!!)
                            }
                        } catch (e: java.lang.Exception) {
                            Log.e("Plataforma", "Error: ", e)
                            ErrorMessage().also {
                                it.message.userTitle = getString(R.string.alert)
                                it.message.userMessage = getString(R.string.message_internet_error)
                                onDataLoaded(it)
                            }
                        }

                    } else {
                        // For every non-debit type, the button is disabled before the request
                        // starts. onDataLoaded re-enables it when an error is reported.
                        applyButtonEnabledState(
                            findViewById<MaterialButton>(R.id.bt_resume_regularize_now),
                            false
                        )
                        // Tokens follow the same fallbacks as the debit request, and
                        // paymentType.code identifies the chosen card type.
                        val request = PaymentParams(
                            userToken = if (appPreferenceHelper.getUserToken() == "") appPreferenceHelper.getAccessToken() else appPreferenceHelper.getUserToken(),
                            globalid = appPreferenceHelper.getUser()?.globalId ?: "",
                            formPaymentToken = selectedPayment?.token ?: "",
                            productToken = appPreferenceHelper.getUser()?.irregularityPopup?.irregularity?.irregularityToken.toString(),
                            selectedCardType = paymentType.code
                        )
                        try {
                            val connectivityManager =
                                getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                            val networkInfo = connectivityManager.activeNetworkInfo
                            if (networkInfo == null || !networkInfo.isConnected) {
                                ErrorMessage().also {
                                    it.message.userTitle = getString(R.string.alert)
                                    it.message.userMessage =
                                        getString(R.string.message_internet_connection)
                                    onDataLoaded(it)
                                }
                            } else {
                                generalPaymentPresenter.startPayment(request)
                            }
                        } catch (e: Exception) {
                            Log.e("Plataforma", "Error: ", e)
                            ErrorMessage().also {
                                it.message.userTitle = getString(R.string.alert)
                                it.message.userMessage = getString(R.string.message_internet_error)
                                onDataLoaded(it)
                            }
                        }
                    }
                }
            }
    }


    /**
     * Records the option in selectedPayment and shows its title and description in the summary.
     * Only card options with index equal to unsetIndex also change paymentType and the flag image.
     */
    fun showPaymentOption(index: Int, paymentOption: PaymentOption) {
        selectedPayment = paymentOption
        if (paymentOption.isCard) {
            val options = mutableListOf<String>()
            val paymentTypes = mutableListOf<TypePaymentEnum>()
            val cards = paymentOption.CardsAccepted
            // Each accepted name adds at most one type, matched case-insensitively, and unknown
            // names add nothing. Example: [debit, Credit] gives [DEBIT, CREDIT]. With
            // isLastUseCreditCard true, i = 1 and the type is CREDIT; with false or null, i = 0
            // and the type is DEBIT.
            cards?.also { list ->
                list.forEach { card ->
                    if (card.toLowerCase() == TypePaymentEnum.CREDIT.name.toLowerCase()) {
                        options.add(getString(R.string.credit))
                        paymentTypes.add(TypePaymentEnum.CREDIT)
                    }
                    if (card.toLowerCase() == TypePaymentEnum.DEBIT.name.toLowerCase()) {
                        options.add(getString(R.string.debit))
                        paymentTypes.add(TypePaymentEnum.DEBIT)
                    }
                }
            }
            if (unsetIndex == index) {
                // Indexes into paymentTypes, which follows the order of cardsAccepted. With
                // isLastUseCreditCard true, i is the position of CREDIT, or 0 when CREDIT is not
                // accepted. The list needs at least one recognised entry or the lookup throws.
                val i = when (paymentOption.isLastUseCreditCard) {
                    true -> paymentTypes.indexOf(TypePaymentEnum.CREDIT).coerceAtLeast(0)
                    false -> 0
                    null -> 0
                }
                paymentType = paymentTypes[i]

                findViewById<TextView>(R.id.tv_resume_card_type)
                    .apply { this.text = paymentOption.title }

                selectedPayment = paymentOption

                findViewById<TextView>(R.id.tv_resume_card_last_numbers)
                    .apply { this.text = paymentOption.description }

                // The flag image is loaded with Picasso only on the default path, and only when an
                // icon URL is present. Otherwise the previous image stays.
                paymentOption.icon?.let { url: String ->
                    findViewById<ImageView>(R.id.iv_resume_card_flag)
                        .apply {
                            Picasso
                                .get().load(url)
                                .into(this, null)
                        }
                }
            } else {
                // Non-default calls leave paymentType as it was. onActivityResult sets it from the
                // returned extras right after this call.
                findViewById<TextView>(R.id.tv_resume_card_type)
                    .apply { this.text = paymentOption.title }

                findViewById<TextView>(R.id.tv_resume_card_last_numbers)
                    .apply { this.text = paymentOption.description.toString() }
            }
        } else {
            // Non-card options only update the texts, so paymentType keeps whatever value it held
            // before.
            findViewById<TextView>(R.id.tv_resume_card_type)
                .apply { this.text = paymentOption.title }

            findViewById<TextView>(R.id.tv_resume_card_last_numbers)
                .apply { this.text = paymentOption.description }
        }
    }

    //show progress bar
    override fun showLoading(active: Boolean) {
        // Toggles the full-screen progressBarLayout, separate from the button spinner that
        // setLoading handles.
        when (active) {
            true -> findViewById<View>(R.id.progressBarLayout)
                .apply { this.visibility = View.VISIBLE }
            false -> findViewById<View>(R.id.progressBarLayout)
                .apply { this.visibility = View.GONE }
        }
    }

    //show the payment error, if any, and close the screen when it is dismissed
    override fun showPaymentResult(response: PaymentResponse) {
        // Set before the error check, so back press finishes the screen after any payment result,
        // whether or not it carries an error.
        responseReceived = true
        var dialogBuilder: DialogBuilder? = null
        // Only an error in apiResponse creates a DialogBuilder, whose positive listener finishes
        // the activity. Without an error, nothing is shown and the screen stays open.
        response.apiResponse?.error?.also {
            dialogBuilder = DialogBuilder(this).apply {
                setPrimaryColor(R.color.colorPrimary)
                setSecondaryColor(R.color.greyish_brown)
                icon = getDrawable(R.drawable.ic_alert_message)
                title = it.message.userTitle
                message = Html.fromHtml(it.message.userMessage)
                positiveText = getString(R.string.ok)
                setButtonColor(R.color.colorPrimary)
                textColor = DialogColors.getColor(
                    context,
                    R.color.greyish_brown
                )
                cancelable = true
                positiveListener = ActionDialogListener {
                    finish()
                }
                cancelable = false
                closeOnTouchOutside = false
            }
        }
        // show() is called only while the window has focus. Without focus, the result produces no
        // dialog.
        if (hasWindowFocus())
            dialogBuilder?.show()
    }

    //show error fill dialog builder
    override fun onDataLoaded(errorMessage: ErrorMessage) {
        // Clearing FLAG_NOT_TOUCHABLE lets the window receive touches again, so the alert can be
        // answered.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        val dialogBuilder = DialogBuilder(this).apply {
            setPrimaryColor(R.color.colorPrimary)
            setSecondaryColor(R.color.greyish_brown)
            icon = getDrawable(R.drawable.ic_alert_message)
            title = errorMessage.message.userTitle
            message = Html.fromHtml(errorMessage.message.userMessage)
            positiveText = getString(R.string.ok)
            setButtonColor(R.color.colorPrimary)
            textColor = DialogColors.getColor(
                context,
                R.color.greyish_brown
            )
            cancelable = true
            positiveListener = ReportDialogListener(
                errorMessage,
                Fragment(),
                this@IrregularityActivity
            )
            cancelable = false
            closeOnTouchOutside = false
        }
        // As in showPaymentResult, show() is called only while the window has focus.
        if (hasWindowFocus())
            dialogBuilder.show()

        // Re-enables the regularize button and restores its label, undoing the disabled state set
        // before startPayment.
        findViewById<MaterialButton>(R.id.bt_resume_regularize_now).apply {
            setButtonEnabledStyle(this, true)
            text = getString(R.string.regularizar_agora)
        }
    }

    //show progress bar payment with async
    override fun setLoading(active: Boolean) {
        // While active, the button text is cleared so that progressBar shows in its place. When
        // loading stops, the text becomes regularizar_agora, replacing any payButtonText set from
        // the server.
        if (active) {
            findViewById<ProgressBar>(R.id.progressBar)
                .apply { this.visibility = View.VISIBLE }
            findViewById<MaterialButton>(R.id.bt_resume_regularize_now)
                .apply { this.text = "" }
        } else {
            // The spinner is hidden only while the window has focus. Without focus it stays
            // visible even though the label is restored.
            if (hasWindowFocus()) {
                findViewById<ProgressBar>(R.id.progressBar)
                    .apply { this.visibility = View.GONE }
            }
            findViewById<MaterialButton>(R.id.bt_resume_regularize_now)
                .apply { this.text = getString(R.string.regularizar_agora) }
        }
    }

    override fun showIrregularityResponse(response: IrregularityResponseHolder) {
        // A null response, null irregularity or empty vehicle list all count as empty. In that
        // case only the no-irregularity panel is shown.
        if (response.response?.irregularity?.vehicles.isNullOrEmpty()) {
            findViewById<ConstraintLayout>(R.id.cl_list)?.apply { visibility = View.GONE }
            findViewById<ConstraintLayout>(R.id.cl_resume)?.apply { visibility = View.GONE }
            findViewById<ConstraintLayout>(R.id.cl_no_irregularity)?.apply { visibility = View.VISIBLE }
        } else {
            findViewById<ConstraintLayout>(R.id.cl_list).apply {
                visibility = View.VISIBLE
            }

            // Server layout texts fill the summary and the button label. A missing value leaves
            // its view with no text.
            findViewById<TextView>(R.id.tv_resume_sum_obs).apply {
                text = response.response?.layout?.description
            }
            findViewById<TextView>(R.id.tv_resume_label_total_value).apply {
                text = response.response?.layout?.totalValueByVehicle
            }
            findViewById<MaterialButton>(R.id.bt_resume_regularize_now).apply {
                text = response.response?.layout?.payButtonText
            }
            // The first option flagged defaultOption goes through the unsetIndex path, which sets
            // paymentType. With no such option, selectedPayment and paymentType keep their
            // previous values.
            response.response?.paymentOptions?.find { it.defaultOption == true }?.let {
                showPaymentOption(unsetIndex, it)
            }

            findViewById<ConstraintLayout>(R.id.cl_no_irregularity)?.apply { visibility = View.GONE }
            findViewById<TextView>(R.id.tv_resume_value).apply {
                text = response.response?.irregularity?.valueString ?: ""
            }

            // The adapter and RecyclerView are set up on each non-empty response. The summary
            // panel becomes visible only after the list is bound.
            response.response?.also { result ->
                result.irregularity?.vehicles?.also { list ->
                    adapter = IrregularityAdapter(
                        list,
                        this,
                        result.layout ?: Layout()
                    )
                    findViewById<RecyclerView>(R.id.rv_list)?.also {
                        it.setAdapter(adapter)
                        it.addItemDecoration(
                            SpacingItemDecoration(8)
                        )
                        it.setItemAnimator(DefaultItemAnimator())
                        it.setHasFixedSize(true)
                        it.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                    }
                    findViewById<ConstraintLayout>(R.id.cl_resume)?.also {
                        it.visibility = View.VISIBLE
                    }
                }
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles two RESULT_OK cases: a PaymentOption returned by PaymentsActivity, and the
        // MAX_DAYS request from BrowserActivity, which closes this screen with RESULT_OK as well.
        if (resultCode == Activity.RESULT_OK) {
            data?.apply {
                if (hasExtra(AppConstants.EXTRA_PAYMENT_KEY)) {
                    // Both casts need these extras present with these types. A missing card-type
                    // extra makes the later cast to a non-null enum throw.
                    val payment = getParcelableExtra<Parcelable>(AppConstants.EXTRA_PAYMENT_KEY) as PaymentOption
                    selectedPayment = payment
                    showPaymentOption(defaultIndex, payment)
                    // paymentType is set after showPaymentOption, so the card type returned by
                    // PaymentsActivity is the one the next button tap uses.
                    paymentType = getSerializableExtra(AppConstants.SELECTED_CARD_TYPE_KEY) as TypePaymentEnum
                }
            }
            if (AppConstants.MAX_DAYS == requestCode) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    override fun onBackPressed() {
        if (responseReceived) {
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow closes the screen without setting a result.
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun showDebitoResponse(response: DebitUrlResponseHolder) {
        // Only a response that contains a URL opens BrowserActivity. Its result returns under
        // MAX_DAYS, where RESULT_OK finishes this screen with RESULT_OK.
        response.response?.url?.let { url ->
            startActivityForResultWithExtras(
                BrowserActivity::class.java,
                AppConstants.MAX_DAYS, Bundle().apply {
                    putString("url", url)
                    // The title falls back to confirm_buy when there is no BUTTON_IRREGULARITY
                    // entry or the entry has no title.
                    putString(
                        "title",
                        if (irregularityButton?.title != null) irregularityButton?.title else getString(
                            R.string.confirm_buy
                        )
                    )
                })
        }
    }

    // Requests still pending when the screen closes are dropped with it.
    override fun onDestroy() {
        super.onDestroy()
        generalPaymentPresenter.detachView()
        debitPresenter.detachView()
    }
}
