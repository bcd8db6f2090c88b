/*
 * Shows a popup summarising the stored user's pending irregularities, read from irregularityPopup,
 * and lets them pay or decline. onCreate fills the header, adds one row per vehicle and the
 * default payment option, then wires the click handlers. Paying takes one of two routes chosen by
 * paymentType: DEBIT sends a FormPaymentRequest to debitPresenter, whose showDebitoResponse opens
 * BrowserActivity under request code MAX_DAYS. Any other type sends PaymentParams to
 * generalPaymentPresenter, whose result arrives in showPaymentResult. The activity closes with
 * RESULT_OK when that browser returns OK, or with RESULT_CANCELED from the "not now" text.
 */
package br.com.renvavex.plataformamobc.ui.activities.irregularity

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.payments.PaymentsActivity
import br.com.renvavex.plataformamobc.ui.activities.webview.BrowserActivity
import com.google.android.material.button.MaterialButton
import app.ui.helpers.applyButtonEnabledState
import app.ui.helpers.changeButtonState
import app.ui.helpers.provideNotificationRepository
import app.ui.helpers.provideSettingsRepository
import app.model.ErrorMessage
import app.model.PaymentOption
import app.api.model.DebitUrlResponseHolder
import app.api.model.PaymentResponse
import app.prefs.AppPreferences
import parking.request.FormPaymentRequest
import app.request.payment.PaymentParams
import app.contracts.AppComponent
import app.models.AppModule
import app.ui.base2.BaseActivity
import app.login.DebitoPresenter
import app.login.DebitoView
import app.payment.PaymentContract
import app.payment.PaymentView
import app.forms.ActionDialogListener
import app.forms.AppConstants
import app.forms.ReportDialogListener
import app.parking.model.PaymentMethod as TypePaymentEnum
import java.util.Locale

class IrregularityPopupActivity : BaseActivity(), PaymentView, DebitoView {
    /**
     * Index that onCreate passes with the default option; only calls with this index let
     * updatePaymentOption choose paymentType and load the option icon.
     */
    private val noIndex = -2
    /**
     * Not reassigned in the code shown, so onActivityResult passes -1, which differs from noIndex
     * and takes the branch that only sets the two labels.
     */
    private var selectedIndex = -1
    /**
     * True means the next tap on the card bottom will show the vehicle list; the tap handler flips
     * it after updating the views.
     */
    private var detailsExpanded = true
    /**
     * Chooses the route the pay button takes: DEBIT goes to debitPresenter, every other value to
     * generalPaymentPresenter. It stays CREDIT until a card option or a returned card type changes
     * it.
     */
    private var paymentType = TypePaymentEnum.CREDIT
    private lateinit var generalPaymentPresenter: PaymentContract
    private lateinit var debitPresenter: DebitoPresenter
    private lateinit var appPreferenceHelper: AppPreferences
    /**
     * Set only on the DEBIT path of the pay button, just before it is passed to
     * requestDebitoUpdate.
     */
    private var pendingPaymentRequest: FormPaymentRequest? = null
    /**
     * Its token is sent as the payment form token on both pay routes; while it is null an empty
     * string is sent instead.
     */
    private var selectedPaymentOption: PaymentOption? = null

    /**
     * Builds the alert only when the response carries an error; with no error, dialog stays null
     * and nothing is shown. The alert's listener wraps a DialogCloseAction, which shows
     * progressBarLayout and finishes the activity.
     */
    override fun showPaymentResult(result: PaymentResponse) {
        var dialog : x.a.a.g.a? = null
        val error = result.response?.error
        if (error != null) {
            val builder = x.a.a.g.a(this@IrregularityPopupActivity)
            builder.h(R.color.colorPrimary)
            builder.a(R.color.greyish_brown)
            builder.B = ContextCompat.getDrawable(this, R.drawable.ic_alert_message)
            builder.b_3 = error.message.userTitle
            // Html.fromHtml turns the markup in userMessage into styled text.
            builder.k_2 = Html.fromHtml(error.message.userMessage)
            builder.l = getString(R.string.ok)
            builder.e(R.color.colorPrimary)
            builder.p = x.a.a.h.c(builder.a_4, R.color.greyish_brown)
            builder.S = true
            builder.t = ActionDialogListener(DialogCloseAction())
            builder.w_3 = false
            builder.x_3 = false
            dialog = builder
        }
        // g() is called only while the window has focus, so an error that arrives while focus is
        // elsewhere is not shown.
        if (hasWindowFocus()) dialog?.g()
    }

    /**
     * Shows an alert built from the ErrorMessage, then puts the pay button back into a usable
     * state. The pay handler calls it for its offline and exception cases, so those alerts come
     * from here.
     */
    override fun onDataLoaded(result: ErrorMessage) {
        // Lets the window receive touches again if FLAG_NOT_TOUCHABLE was set on it.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        // An empty Fragment is created fresh on each call and handed to ReportDialogListener with
        // the error.
        val reportProblem = Fragment()
        val dialog = x.a.a.g.a(this@IrregularityPopupActivity)
        dialog.h(R.color.colorPrimary)
        dialog.a(R.color.greyish_brown)
        dialog.B = ContextCompat.getDrawable(this, R.drawable.ic_alert_message)
        dialog.b_3 = result.message.userTitle
        dialog.k_2 = Html.fromHtml(result.message.userMessage)
        dialog.l = getString(R.string.ok)
        dialog.e(R.color.colorPrimary)
        dialog.p = x.a.a.h.c(dialog.a_4, R.color.greyish_brown)
        dialog.S = true
        dialog.t = ReportDialogListener(result, reportProblem, this@IrregularityPopupActivity)
        dialog.w_3 = false
        dialog.x_3 = false
        // As in showPaymentResult, the alert is shown only while the window has focus.
        if (hasWindowFocus()) dialog.g()
        // These lines run whether or not the alert was shown, so the button is re-enabled after
        // the credit route disabled it.
        val buttonResumeNow = findViewById<MaterialButton>(R.id.bt_resume_regularize_now)
        buttonResumeNow.applyButtonEnabledState(true)
        findViewById<Button>(R.id.bt_resume_regularize_now).text = getString(R.string.regularizar_agora)
    }

    /**
     * While loading, the button text is cleared so only the progress bar shows on it. When loading
     * ends, the bar is hidden only if the window has focus, but the label is restored either way.
     */
    override fun setLoading(loading: Boolean) {
        if (loading) {
            findViewById<View>(R.id.progressBar).visibility =View.VISIBLE
            findViewById<Button>(R.id.bt_resume_regularize_now).text = ""
        } else {
            if (hasWindowFocus()) findViewById<View>(R.id.progressBar).visibility = View.GONE
            findViewById<Button>(R.id.bt_resume_regularize_now).text = getString(R.string.regularizar_agora)
        }
    }

    /**
     * Records the chosen option and updates the payment labels. For card options it first maps
     * CardsAccepted to card types, and it may change paymentType only when index is noIndex.
     */
    fun updatePaymentOption(index: Int, paymentOption: PaymentOption) {
        selectedPaymentOption = paymentOption
        if (paymentOption.isCard) {
            //pedir dados do cartão preferencial
            val mapPaymentTypes = ArrayList<String>()
            val paymentTypes = ArrayList<TypePaymentEnum>()
            paymentOption.CardsAccepted?.forEach {
                // Both sides are lowercased, so "Credit" or "CREDIT" match as well. Strings other
                // than credit and debit are ignored, and a repeated entry adds its type again.
                if (it.lowercase(Locale.getDefault()) == "credit".lowercase(Locale.getDefault())) {
                    mapPaymentTypes.add(getString(R.string.credit))
                    paymentTypes.add(TypePaymentEnum.CREDIT)
                }
                if (it.lowercase(Locale.getDefault()) == "debit".lowercase(Locale.getDefault())) {
                    mapPaymentTypes.add(getString(R.string.debit))
                    paymentTypes.add(TypePaymentEnum.DEBIT)
                }
            }
            // If no card type is accepted, firstOrNull gives null and paymentType keeps its
            // current value. For example, ["debit"] with isLastUseCreditCard false gives DEBIT.
            if (noIndex == index) {
                // Picks CREDIT when the option's last use was a credit card and it is accepted,
                // else the first accepted type. The list follows cardsAccepted order:
                // ["credit", "debit"] gives [CREDIT, DEBIT].
                paymentType = if (paymentOption.isLastUseCreditCard == true && TypePaymentEnum.CREDIT in paymentTypes) TypePaymentEnum.CREDIT else paymentTypes.firstOrNull() ?: paymentType
                findViewById<TextView>(R.id.tv_label_card_pay).text = paymentOption.title
                selectedPaymentOption = paymentOption
                findViewById<TextView>(R.id.tv_label_pay)
                    .text = paymentOption.description
                // The icon is loaded only when the option has one; otherwise iv_option_pay keeps
                // its current image.
                if (paymentOption.icon != null) {
                    x.g.a.u_2
                        .d()
                        .f(paymentOption.icon)
                        .b(findViewById<ImageView>(R.id.iv_option_pay), null)
                }
            } else {
                // Labels only; paymentType and the icon are left as they were.
                findViewById<TextView>(R.id.tv_label_card_pay).text = paymentOption.title
                findViewById<TextView>(R.id.tv_label_pay)
                    .text = paymentOption.description.toString()
            }
        } else {
            // Non-card options change only the labels, so paymentType keeps whichever value it
            // already had.
            findViewById<TextView>(R.id.tv_label_card_pay).text = paymentOption.title
            findViewById<TextView>(R.id.tv_label_pay)
                .text = paymentOption.description
        }
    }

    /**
     * Only RESULT_OK is handled. The payment extras come back from PaymentsActivity, and the
     * MAX_DAYS code comes back from BrowserActivity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (RESULT_OK == resultCode) {
            if (data != null) {
                if (data.hasExtra(AppConstants.EXTRA_PAYMENT_KEY)) {
                    // The extra's presence is checked above, so the non-null assertion relies on
                    // it holding a PaymentOption.
                    val option: PaymentOption = data.getParcelableExtra(AppConstants.EXTRA_PAYMENT_KEY)!!
                    this.selectedPaymentOption = option
                    updatePaymentOption(this.selectedIndex, this.selectedPaymentOption!!)
                    // Set after updatePaymentOption, so the card type returned by the picker
                    // decides the pay route for this option.
                    paymentType = data.getSerializableExtra(AppConstants.SELECTED_CARD_TYPE_KEY) as TypePaymentEnum
                }
            }
            // MAX_DAYS is the request code showDebitoResponse uses for BrowserActivity. An OK from
            // there closes the popup with RESULT_OK; PaymentsActivity uses BOX_COUNT and never
            // reaches this branch.
            if (AppConstants.MAX_DAYS == requestCode) {
                setResult(RESULT_OK)
                findViewById<View>(R.id.progressBarLayout).visibility = View.VISIBLE
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_dialog_irregularity_popup)
        // The component is built with this activity as its context module and supplies preferences
        // and presenters.
        val component = AppComponent.builder()
            .module(AppModule(this))
            .build()

        appPreferenceHelper = component.appPreferences()
        generalPaymentPresenter = component.settings.provideSettingsRepository()
        debitPresenter = component.notifications.provideNotificationRepository()

        // These assignments replace the ones just above, so the presenters used from here on are
        // paymentPresenter() and loginPresenter().
        generalPaymentPresenter = component.paymentPresenter()
        debitPresenter = component.loginPresenter()
        // The activity registers itself for both the error and success callbacks of each
        // presenter, which is how showPaymentResult and showDebitoResponse get called.
        generalPaymentPresenter.onError(this)
        generalPaymentPresenter.onSuccess(this)
        debitPresenter.onError(this)
        debitPresenter.onSuccess(this)

        // A missing user or popup leaves every text below empty and adds no vehicle rows.
        val irregularityPopup = appPreferenceHelper.getUser()?.irregularityPopup

        val urlImage = irregularityPopup?.urlImage ?: ""

        val ivHeaderImage = findViewById<ImageView>(R.id.iv_header_image)
        // An empty URL skips the image load, and any exception thrown while starting the load is
        // swallowed.
        if (urlImage.isNotEmpty()){
            try {
                x.g.a.u_2
                    .d()
                    .f(urlImage)
                    .b(ivHeaderImage, null)
            }
            catch (e: Exception){
                // image loading errors are ignored
            }
        }

        findViewById<TextView>(R.id.tv_header_title).text       = irregularityPopup?.title    ?: ""
        findViewById<TextView>(R.id.tv_header_body).text        = irregularityPopup?.subtitle ?: ""
        findViewById<MaterialButton>(R.id.bt_resume_regularize_now).text            = irregularityPopup?.buttonAccepted ?: ""
        findViewById<TextView>(R.id.tv_resume_button_not_now).text            = irregularityPopup?.buttonDenied ?: ""
        findViewById<TextView>(R.id.tv_irregularity_total_label).text           = irregularityPopup?.totalValueByVehicle ?: ""
        findViewById<TextView>(R.id.tv_irregularity_value).text           = irregularityPopup?.irregularity?.valueString ?: ""
        val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater?
        val subItem = irregularityPopup?.irregularity
        // Each vehicle gets its own inflated row with quantity, plate and value, appended to
        // cl_irregularity_card_list in list order.
        subItem?.vehicles?.forEach { subItem ->
            val irregularityItem = inflater?.inflate(R.layout.item_irregularity_card_middle, null) as ConstraintLayout
            irregularityItem.findViewById<TextView>(R.id.tv_irregularity_irregularities_number).text = subItem.quantity
            irregularityItem.findViewById<TextView>(R.id.tv_irregularity_plate).text = subItem.licensePlate
            irregularityItem.findViewById<TextView>(R.id.tv_irregularity_total_value).text = subItem.valueString

            findViewById<LinearLayout>(R.id.cl_irregularity_card_list)?.addView(irregularityItem)
        }

        // The first option flagged defaultOption is used. With none, the labels keep their layout
        // text and paymentType stays CREDIT.
        val option = irregularityPopup?.paymentOptions?.firstOrNull { it.defaultOption == true }
        if (option != null) updatePaymentOption(noIndex, option)

        // The payment picker's choice comes back through onActivityResult under BOX_COUNT.
        findViewById<ConstraintLayout>(R.id.cl_resume).setOnClickListener {
            val intent = Intent(this, PaymentsActivity::class.java)
            startActivityForResult(intent, AppConstants.BOX_COUNT)
        }

        findViewById<ConstraintLayout>(R.id.cl_irregularity_card_bottom).setOnClickListener {
            // The views are updated from the current flag before it is flipped. The first tap
            // shows the list with "ocultar" and an up arrow, and the second tap hides it again.
            findViewById<LinearLayout>(R.id.cl_irregularity_card_list).visibility = if (detailsExpanded) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.tv_irregularity_detail).text = if (detailsExpanded) getString(R.string.ocultar) else getString(R.string.detalhar)
            val drawable = if (detailsExpanded) ContextCompat.getDrawable(this, R.drawable.ic_arrow_up_24) else ContextCompat.getDrawable(this, R.drawable.ic_arrow_down_24)
            findViewById<TextView>(R.id.tv_irregularity_detail).setCompoundDrawablesWithIntrinsicBounds(null,null, null, drawable)
            detailsExpanded = !detailsExpanded
        }

        val buttonResumeNow = findViewById<MaterialButton>(R.id.bt_resume_regularize_now)
        buttonResumeNow.setOnClickListener {
            // DEBIT does not disable the button before sending, while the other route disables it
            // first.
            if (paymentType == TypePaymentEnum.DEBIT) {
                val globalId = appPreferenceHelper.getUser()?.globalId ?: ""
                val irregularityData = appPreferenceHelper.getUser()?.irregularityPopup
                val irregularityToken = irregularityData?.irregularity?.irregularityToken
                // If the token is null, Kotlin's toString on a nullable value sends the text
                // "null".
                val tokenReq = irregularityToken.toString()
                // When getUserToken() returns an empty string the access token is sent instead;
                // despite its name, email holds a token.
                val email = if (appPreferenceHelper.getUserToken().equals("")) {
                    appPreferenceHelper.getAccessToken()
                } else {
                    appPreferenceHelper.getUserToken()
                }
                val token = selectedPaymentOption?.token ?: ""

                pendingPaymentRequest = FormPaymentRequest(
                    userToken = email,
                    globalId = globalId,
                    formPaymentToken = token,
                    productToken = tokenReq
                )

                try {
                    val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    // A null activeNetworkInfo counts as offline. Offline shows the connection
                    // alert and returns before any request is made.
                    val activeNetwork = cm.activeNetworkInfo
                    val isConnected = activeNetwork != null && activeNetwork.isConnected
                    if (!isConnected) {
                        val errorMessage = ErrorMessage()
                        errorMessage.message.userTitle = getString(R.string.alert)
                        errorMessage.message.userMessage = getString(R.string.message_internet_connection)
                        onDataLoaded(errorMessage)
                        return@setOnClickListener
                    }
                    debitPresenter.requestDebitoUpdate(pendingPaymentRequest!!)
                } catch (e: Exception) {
                    Log.e("Plataforma", "Error: ", e)
                    val errorMessage = ErrorMessage()
                    errorMessage.message.userTitle = getString(R.string.alert)
                    errorMessage.message.userMessage = getString(R.string.message_internet_error)
                    onDataLoaded(errorMessage)
                }
            } else {
                // Disabled before sending; onDataLoaded enables it again.
                buttonResumeNow.changeButtonState(false)
                val globalId = appPreferenceHelper.getUser()?.globalId ?: ""
                val email = if (appPreferenceHelper.getUserToken().equals("")) {
                    appPreferenceHelper.getAccessToken()
                } else {
                    appPreferenceHelper.getUserToken()
                }
                val token = selectedPaymentOption?.token ?: ""
                // The enum's code is sent as the payment type, so CREDIT and other non-DEBIT
                // values share this route.
                val type = paymentType.code
                val irregularityData = appPreferenceHelper.getUser()?.irregularityPopup
                val irregularityToken = irregularityData?.irregularity?.irregularityToken
                val request = PaymentParams(email, globalId, token, irregularityToken.toString(), type)

                try {
                    val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val activeNetwork = cm.activeNetworkInfo
                    val isConnected = activeNetwork != null && activeNetwork.isConnected
                    if (!isConnected) {
                        val errorMessage = ErrorMessage()
                        errorMessage.message.userTitle =
                            getString(R.string.alert)
                        errorMessage.message.userMessage =
                            getString(R.string.message_internet_connection)
                        onDataLoaded(errorMessage)
                        return@setOnClickListener
                    }
                    generalPaymentPresenter.startPayment(request)
                } catch (e: java.lang.Exception) {
                    Log.e("Plataforma", "Error: ", e)
                    val errorMessage = ErrorMessage()
                    errorMessage.message.userTitle = getString(R.string.alert)
                    errorMessage.message.userMessage = getString(R.string.message_internet_error)
                    onDataLoaded(errorMessage)
                }
            }
        }

        // Declining closes the popup with RESULT_CANCELED and an empty Intent, showing
        // progressBarLayout while it finishes.
        findViewById<TextView>(R.id.tv_resume_button_not_now).setOnClickListener {
            findViewById<View>(R.id.progressBarLayout).visibility = View.VISIBLE
            val i = Intent()
            setResult(RESULT_CANCELED, i)
            finish()
        }
    }

    override fun showDebitoResponse(result: DebitUrlResponseHolder) {
        // Without a URL the browser screen is not opened.
        val url = result.response?.url ?: return
        val bundle = Bundle().also {
            it.putString("url", url)
            it.putString("title", getString(R.string.aviso_irregularidade))
        }

        // Launched under MAX_DAYS, so an OK result from the browser finishes this popup with
        // RESULT_OK in onActivityResult.
        startActivityForResultWithExtras(BrowserActivity::class.java, AppConstants.MAX_DAYS, bundle)
    }

    /**
     * Function object used as a dialog close action. It finishes without calling setResult, so the
     * caller gets whatever result was last set, RESULT_CANCELED by default.
     */
    inner class DialogCloseAction : () -> Unit {
        override fun invoke() {
            findViewById<View>(R.id.progressBarLayout).visibility = View.VISIBLE
            finish()
        }
    }

    // Requests still pending when the screen closes are dropped with it.
    override fun onDestroy() {
        // Both presenters are detached from this activity when it is destroyed.
        super.onDestroy()
        generalPaymentPresenter.detachView()
        debitPresenter.detachView()
    }
}
