/*
 * Runs a purchase confirmation screen. It shows the item passed in the intent, taken from an
 * OpenRate if one is present and otherwise from a ValueTag, and lets the user pick a payment
 * method in TurnCardActivity. It then sends the purchase through the boleto, buy-pass or debit
 * presenter, according to the chosen PaymentMethod. onActivityResult writes creditCard,
 * paymentType and paymentCode, and the buy button's listener reads them; while paymentCode is
 * empty, a tap on the button only flashes the payment area. Before a request the window is made
 * untouchable, and the error and response callbacks clear that flag and re-enable the button.
 */
package br.com.renvavex.plataformamobc.ui.activities.buycredits

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment

import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.billet.BarcodeActivity
import br.com.renvavex.plataformamobc.ui.activities.turncard.TurnCardActivity
import br.com.renvavex.plataformamobc.ui.activities.webview.BrowserActivity

import com.squareup.picasso.Picasso

import app.model.CreditCard
import app.model.ErrorMessage
import app.model.OpenRate
import app.model.ScreenLanguages
import app.model.ValueTag
import app.api.model.ApiResponse
import app.api.model.BoletoResponseHolder
import app.api.model.DebitUrlResponseHolder
import app.prefs.AppPreferences
import token.request.TokenRequest
import app.cards.request.CardTokenParams
import parking.request.FormPaymentRequest
import parking.request.ParkingOrderRequest
import app.contracts.AppComponent
import app.models.AppModule
import app.ui.base2.BaseActivity
import app.login.BoletoInteractorImpl
import app.login.BoletoPresenter
import app.login.BoletoPresenterImpl
import app.login.BoletoView
import app.login.BuyPassInteractorImpl
import app.login.BuyPassPresenter
import app.login.BuyPassPresenterImpl
import app.login.BuyPassView
import app.login.DebitoPresenter
import app.login.DebitoView
import app.session.SessionPresenter
import app.session.SessionView
import app.ui.helpers.applyButtonCornerStyle
import app.ui.helpers.applyButtonEnabledState
import app.ui.helpers.provideNotificationRepository
import app.ui.helpers.provideReportRepository
import app.ui.helpers.provideSessionRepository
import app.forms.AppConstants
import app.forms.ReportDialogListener
import app.parking.model.PaymentMethod

import kotlinx.android.synthetic.main.activity_confirm_buy_credits.*

import java.util.LinkedHashMap

/**
* Classe Principal de Controle da Tela de Confirmação de Compra
*
*/
class ConfirmBuyCreditsActivity : BaseActivity(), BuyPassView, SessionView, DebitoView, BoletoView {

    /**
     * Built in the debit branch of the buy listener, and only when openRate is set.
     */
    var debitRequest: FormPaymentRequest? = null

    /**
     * Built in the debit branch of the buy listener when openRate is null, from the value, the
     * card token, the ticket and the valueTag code.
     */
    var boletoRequest: ParkingOrderRequest? = null

    /**
     * The ZAE_CONFIRM_SALE entry of paymentOptions; when found, its title replaces the screen
     * title and the buy button label wherever they are reset.
     */
    var confirmSaleItem: ScreenLanguages? = null

    /**
     * Keeps the dialog that onDataLoaded builds, so it stays referenced even when it is not shown
     * because the window lacks focus.
     */
    var dialogBuilder: x.a.a.g.a? = null

    /**
     * Screen texts loaded from preferences and searched by key, such as ZAE_CONFIRM_SALE and
     * PAYMENT_OPTION.
     */
    var paymentOptions: ArrayList<ScreenLanguages>? = null

    lateinit var presenterSession: SessionPresenter

    lateinit var presenter: BuyPassPresenter

    lateinit var boletoPresenter: BoletoPresenter

    lateinit var debitPresenter: DebitoPresenter

    lateinit var appPreferenceHelper: AppPreferences

    /**
     * The error text is ignored; any error reported here restarts the session using the IMEI
     * stored in preferences.
     */
    override fun showError(throwable: String) {
        presenterSession.startSession(appPreferenceHelper.getImei())
    }

    /**
     * When present, this takes priority over valueTag both for the displayed texts and for the
     * code sent in the boleto token request.
     */
    var openRate: OpenRate? = null

    /**
     * Starts as an empty CreditCard and is replaced by the card returned from TurnCardActivity.
     */
    var creditCard: CreditCard? = CreditCard()

    /**
     * Read from the "value" extra, defaulting to 0.0, and sent as a string in the card and parking
     * requests.
     */
    var value: Double = 0.0

    var ticket: String? = ""

    /**
     * Stays CREDIT until a payment method comes back in onActivityResult; its ordinal selects the
     * request branch in the buy listener.
     */
    var paymentType: PaymentMethod = PaymentMethod.CREDIT

    /**
     * Maps a paymentType code ("credit" or "debit") to its localized label for the card line;
     * LinkedHashMap keeps insertion order.
     */
    val paymentLabels: MutableMap<String, String> = LinkedHashMap()

    /**
     * Empty means no method chosen yet; it becomes "C" for a card and "D" for a billet, and it
     * decides the button corner style and whether a buy tap submits.
     */
    var paymentCode: String = ""

    var valueTag: ValueTag = ValueTag()

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_buy_credits)

        //Injeção das dependencias.
        AppComponent.builder()
            .appModule(AppModule(this))
            .build().run {
                // The three lines that follow assign presenter, debitPresenter and boletoPresenter
                // a second time, so those later values are the ones attached below.
                presenterSession = report.provideReportRepository()
                presenter = BuyPassPresenterImpl()
                boletoPresenter = session.provideSessionRepository()
                debitPresenter = loginPresenter.provideNotificationRepository()
                appPreferenceHelper = appPreferences()
                presenter = BuyPassPresenterImpl(BuyPassInteractorImpl())
                debitPresenter = provideDebitoPresenter()
                boletoPresenter = BoletoPresenterImpl(BoletoInteractorImpl())
            }

        //Vinculação da tela aos presenters.
        presenterSession.attachView(this)
        presenterSession.bindContext(this)
        presenter.attachView(this)
        presenter.bindContext(this)
        debitPresenter.attachView(this)
        debitPresenter.bindContext(this)
        boletoPresenter.attachView(this)
        boletoPresenter.bindContext(this)

        // A single Bundle shared by every tap on cv_card; each tap rewrites the same two keys
        // before launching the picker.
        val b = Bundle()

        paymentOptions = appPreferenceHelper.getScreenLanguages()

        // Preço visível apenas na versão "santos"
        tv_price.isVisible = "mobfacil" == "santos"

        value = intent.getDoubleExtra("value", 0.0)
        ticket = intent.getStringExtra("ticket")

        // The extras are read only when present, so without them the empty ValueTag default and a
        // null openRate remain.
        if (intent.hasExtra("valueTag")) valueTag = intent.getParcelableExtra("valueTag")
        if (intent.hasExtra("openRate")) openRate = intent.getParcelableExtra("openRate")

        // With an OpenRate the title and expiration date are shown; otherwise only the ValueTag
        // price and cad are used.
        if (openRate != null) {

            tv_price.text = openRate?.price
            tv_title_ticket.text = openRate?.title
            tv_title_date_expires.text = openRate?.expirationDate

        } else {

            tv_price.text = valueTag.price
            tv_cad.text = valueTag.cad

        }

        iv_back.setOnClickListener(ButtonClickListener(DEFAULT_CODE, this))
        // The picker starts in its default state, which shows the PAYMENT_OPTION prompt until a
        // method is chosen.
        updatePaymentView(AppConstants.CARD_DEFAULT_KEY)
        // Request code 1 is the one onActivityResult checks for the card or billet that comes back
        // from TurnCardActivity.
        cv_card.setOnClickListener {

            b.putInt("EXTRA_TURN", 1)
            b.putParcelable("valueTag", valueTag)
            startActivityForResultWithExtras(TurnCardActivity::class.java, 1, b)

        }

        // Code 1 is not handled by ButtonClickListener, so it falls to the else branch and closes
        // the screen with VOLTAR = 2, the same as the back arrow.
        cv_pass.setOnClickListener(ButtonClickListener(1, this))

        paymentLabels["credit"] = getString(R.string.credit)
        paymentLabels["debit"] = getString(R.string.debit)

        // Code 2 is the submit path, handled in ButtonClickListener.
        bt_buy_assinature.setOnClickListener(ButtonClickListener(2, this))

        confirmSaleItem = paymentOptions?.find {

            it.key == "ZAE_CONFIRM_SALE"

        }

        confirmSaleItem?.let {

            tv_title.text = it.title
            tv_description.text = confirmSaleItem?.description
            bt_buy_assinature.text = it.title

        }

        // paymentCode is still empty at this point, so the button always starts with the
        // no-selection corner style.
        val hasPaymentCode = paymentCode != ""
        bt_buy_assinature.applyButtonCornerStyle(hasPaymentCode)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (requestCode == 4) {

            data?.let {

                it.getStringExtra("password")

            }

        } else if (requestCode == 1 && data != null) {

            // The credit card key is checked first, so a result that carries both keys is treated
            // as a card.
            when {

                data.hasExtra(AppConstants.CREDIT_CARD_KEY) -> {

                    // Storing paymentCode before updatePaymentView matters because that method
                    // reads it at its end to restyle the button.
                    creditCard = data.getParcelableExtra(AppConstants.CREDIT_CARD_KEY) as CreditCard
                    paymentType = data.getSerializableExtra(AppConstants.CARD_TYPE_KEY) as PaymentMethod
                    paymentCode = "C"
                    updatePaymentView(AppConstants.CREDIT_CARD_KEY)

                }

                data.hasExtra(AppConstants.BILLET_KEY) -> {

                    paymentType = data.getSerializableExtra(AppConstants.BILLET_KEY) as PaymentMethod
                    paymentCode = "D"
                    updatePaymentView(AppConstants.BILLET_KEY)

                }

            }

        }

        // MAX_DAYS is the request code used for BrowserActivity, so a successful return from the
        // debit page closes this screen with RESULT_OK.
        if (Activity.RESULT_OK == resultCode) {

            if (AppConstants.MAX_DAYS == requestCode) {

                setResult(Activity.RESULT_OK)
                finish()

            }

        }

        super.onActivityResult(requestCode, resultCode, data)

    }

    /**
     * A completed card purchase stores the returned user and closes the screen with VOLTAR = 1,
     * unlike the back path, which sends 2.
     */
    override fun showBuyPassResponse(response: ApiResponse) {

        appPreferenceHelper.setUser(response.data?.user)

        val i = Intent()
        i.putExtra("VOLTAR", 1)

        setResult(Activity.RESULT_OK, i)
        finish()

    }

    /**
     * The button text is emptied while loading so that only the progress bar shows inside it;
     * afterwards the label returns to the confirm-sale title or the default string.
     */
    override fun setLoading(loading: Boolean) {

        if (loading) {

            progressBar.visibility = View.VISIBLE
            bt_buy_assinature.text = ""

        } else {

            progressBar.visibility = View.GONE
            bt_buy_assinature.text = if (confirmSaleItem != null) confirmSaleItem?.title else getString(R.string.buy_confirm)

        }

    }

    /**
     * Every failure ends here, both from presenters and from the local connectivity checks, so the
     * button and touch input are released before the dialog is built.
     */
    override fun onDataLoaded(error: ErrorMessage) {

        bt_buy_assinature.applyButtonEnabledState(true)
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

        val errorResponse = error.errorBody

        val dialogTitle = errorResponse.title
        val dialogMessage = errorResponse.message
        val dialogButton = getString(R.string.ok)
        // The listener receives the whole ErrorMessage together with a new, unattached Fragment
        // and this activity.
        val dialogListener = ReportDialogListener(error, Fragment(), this)
        val dialogIcon = getDrawable(R.drawable.ic_alert_message)

        val dialog = x.a.a.g.a(this)
        dialog.h(R.color.colorPrimary)
        dialog.a(R.color.greyish_brown)
        dialog.B = dialogIcon
        dialog.b = dialogTitle
        dialog.k = Html.fromHtml(dialogMessage)
        dialog.l = dialogButton
        dialog.e(R.color.colorPrimary)
        dialog.p = x.a.a.h.c(dialog.a, R.color.greyish_brown)
        dialog.S = true
        dialog.t = dialogListener
        dialog.w = false
        dialog.x = false
        dialogBuilder = dialog

        bt_buy_assinature.text = if (confirmSaleItem != null) confirmSaleItem?.title else getString(R.string.buy_confirm)

        // The dialog is shown only if the window has focus; otherwise it is built and kept in
        // dialogBuilder without being shown.
        if (hasWindowFocus()) {

            dialogBuilder?.g()

        }

    }

    /**
     * Session state changes need no response on this screen.
     */
    override fun setSessionActive(active: Boolean) {}

    /**
     * The returned URL is opened in BrowserActivity under the MAX_DAYS request code, and
     * onActivityResult finishes this screen when that activity returns OK.
     */
    override fun showDebitoResponse(response: DebitUrlResponseHolder) {

        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        bt_buy_assinature.applyButtonEnabledState(true)

        val url = response.data!!.url

        val b = Bundle().apply {

            putString("url", url)
            putString("title", confirmSaleItem?.title ?: getString(R.string.confirm_buy))

        }

        // The title falls back to the confirm_buy string when no ZAE_CONFIRM_SALE item was found.
        startActivityForResultWithExtras(BrowserActivity::class.java, AppConstants.MAX_DAYS, b)

    }

    /**
     * Inbox messages are saved only when the response carries them; the whole response is then
     * stored before BarcodeActivity opens, and that activity is started only if it can be
     * resolved.
     */
    override fun showBoletoResponse(response: BoletoResponseHolder) {

        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        bt_buy_assinature.applyButtonEnabledState(true)

        response.data?.inboxMessages?.let {

            appPreferenceHelper.setInboxMessages(it)

        }

        appPreferenceHelper.setBoleto(response)

        startActivityIfResolvable(BarcodeActivity::class.java)

    }

    /**
     * Only the buy-pass presenter is detached here, so a card purchase result arriving after the
     * screen is paused does not reach this view.
     */
    override fun onPause() {

        super.onPause()
        presenter.detachView()

    }

    // Requests still pending when the screen closes are dropped with it.
    override fun onDestroy() {
        super.onDestroy()
        boletoPresenter.detachView()
        debitPresenter.detachView()
    }

    /**
     * Redraws the payment row for one of three keys: the default prompt, a credit card, or any
     * other key, which is treated as billet; it then restyles the buy button from paymentCode.
     */
    fun updatePaymentView(key: String) {

        val isDefaultKey = key == AppConstants.CARD_DEFAULT_KEY

        when {

            isDefaultKey -> {

                val paymentOption = paymentOptions?.find {

                    it.key == "PAYMENT_OPTION"

                }

                // When no PAYMENT_OPTION entry exists, both lines fall back to local string
                // resources.
                tv_brand.text = paymentOption?.title ?: getString(R.string.payment_option)
                tv_label_card_active.text = paymentOption?.description ?: getString(R.string.choose_payment_option)

            }

            key == AppConstants.CREDIT_CARD_KEY -> {

                // The label is looked up by paymentType.code; for example, a card number ending
                // 1234 with code "credit" is shown as that number followed by " - " and the credit
                // string.
                val paymentMethod = " - ${paymentLabels[paymentType.code]}"
                val cardLabel = creditCard?.number + paymentMethod

                tv_brand.text = ""
                tv_label_card_active.setTextSize(18f)
                tv_label_card_active.setTextColor(ContextCompat.getColor(tv_label_card_active.context, R.color.black))
                tv_label_card_active.text = cardLabel
                // The brand image is loaded with Picasso only when its URL is non-empty, and the
                // icon is hidden otherwise.
                val hasBrandImage = creditCard?.brandImageUrl!!.isNotEmpty()
                if (hasBrandImage) {

                    creditCard?.brandImageUrl?.let {

                        Picasso.get().load(it).into(iv_card_brand, null)

                    }

                }
                iv_card_brand.isVisible = hasBrandImage

            }

            else -> {

                // The billet row always shows the bar code icon and the billetLabel of the
                // ValueTag, in a smaller, grey font than the card row.
                tv_brand.text = getString(R.string.boleto)
                tv_label_card_active.text = valueTag.billetLabel
                tv_label_card_active.setTextSize(16f)
                tv_label_card_active.setTextColor(ContextCompat.getColor(tv_label_card_active.context, R.color.colorGreyMedium))
                iv_card_brand.isVisible = true
                iv_card_brand.setImageDrawable(getDrawable(R.drawable.ic_bar_code))

            }

        }

        // After a card or billet result paymentCode is non-empty, which switches the button to its
        // selected corner style.
        val hasPaymentCode = paymentCode.length > 0
        bt_buy_assinature.applyButtonCornerStyle(hasPaymentCode)

    }

    companion object {

        /**
         * Tag for the back arrow; any code other than 2 is handled the same way in
         * ButtonClickListener.
         */
        const val DEFAULT_CODE = 0

    }

    /**
     * The owner is passed as Any and cast back to ConfirmBuyCreditsActivity in each branch, so it
     * must only be created with that activity.
     */
    private class ButtonClickListener(private val code: Int, private val classObject: Any) : View.OnClickListener {

        override fun onClick(v: View?) {

            when (code) {

                2 -> {

                    (classObject as ConfirmBuyCreditsActivity).apply {

                        // With no method chosen, a buy tap only animates the option area from
                        // white to the primary color and back over 1500 ms, as a prompt to choose.
                        if (paymentCode.length == 0) {

                            val purpleBackgroundAnimator = ObjectAnimator.ofInt(
                                    cl_option_pay,
                                    "backgroundColor",
                                    Color.WHITE,
                                    ContextCompat.getColor(this, R.color.colorPrimary),
                                    Color.WHITE)

                            purpleBackgroundAnimator.duration = 1500L
                            purpleBackgroundAnimator.setEvaluator(ArgbEvaluator())
                            purpleBackgroundAnimator.repeatMode = ValueAnimator.REVERSE
                            purpleBackgroundAnimator.start()

                        } else {

                            // Branches on the declaration position of the PaymentMethod constant:
                            // 0 requests a boleto, 1 buys with the card, and 3 starts a debit
                            // operation; any other ordinal does nothing.
                            when (paymentType.ordinal) {

                                0 -> {

                                    // Touches are blocked before the request and released by
                                    // onDataLoaded or the response callbacks.
                                    window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                                    bt_buy_assinature.applyButtonEnabledState(false)

                                    val userEmail = appPreferenceHelper.getUser()?.email ?: ""

                                    // The user token is sent when it is non-empty, and the access
                                    // token otherwise; the same choice is made in every branch.
                                    // The code sent is the OpenRate code when one exists, else the
                                    // ValueTag code, else an empty string.
                                    val tokenRequest = TokenRequest(
                                        if (appPreferenceHelper.getUserToken() == "") {
                                            appPreferenceHelper.getAccessToken()

                                        } else {
                                            appPreferenceHelper.getUserToken()
                                        },
                                        userEmail,
                                        if (openRate != null) openRate?.code ?: "" else valueTag.code ?: ""
                                    )

                                    // Connectivity is checked before sending; being offline and
                                    // any exception thrown here both end in onDataLoaded with an
                                    // alert, but with different messages.
                                    try {

                                        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                                        val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo

                                        val isConnected: Boolean = activeNetwork?.isConnected == true

                                        if (isConnected) {

                                            boletoPresenter.requestBoleto(tokenRequest)

                                        } else {

                                            onDataLoaded(ErrorMessage().apply {

                                                errorBody.title = getString(R.string.alert)
                                                errorBody.message = getString(R.string.message_internet_connection)

                                            })

                                        }

                                    } catch (e: Exception) {

                                        Log.e("Plataforma", "Error: ", e)

                                        onDataLoaded(ErrorMessage().apply {

                                            errorBody.title = getString(R.string.alert)
                                            errorBody.message = getString(R.string.message_internet_error)

                                        })

                                    }

                                }

                                1 -> {

                                    window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                                    bt_buy_assinature.applyButtonEnabledState(false)

                                    val userEmail = appPreferenceHelper.getUser()?.email ?: ""
                                    // The card token, value and ticket are turned into strings
                                    // with toString, so a null value becomes the text "null"
                                    // instead of failing.
                                    val instanceCreditCard = CardTokenParams(
                                        this.creditCard?.cardToken.toString(),
                                        this.value.toString(),
                                        this.ticket.toString(),

                                        if (appPreferenceHelper.getUserToken() == "") {

                                            appPreferenceHelper.getAccessToken()

                                        } else {

                                            appPreferenceHelper.getUserToken()

                                        },

                                        userEmail,
                                        "",
                                        this.valueTag.code ?: ""
                                    )

                                    // The soft keyboard is hidden first if any view has focus.
                                    val view = currentFocus
                                    if (view != null) {

                                        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                        imm.hideSoftInputFromWindow(view.windowToken, 0)

                                    }

                                    try {

                                        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                                        val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo

                                        val isConnected: Boolean = activeNetwork?.isConnected == true

                                        if (isConnected) {

                                            presenter.requestBuyPass(instanceCreditCard)

                                        } else {

                                            onDataLoaded(ErrorMessage().apply {

                                                errorBody.title = getString(R.string.alert)
                                                errorBody.message = getString(R.string.message_internet_connection)

                                            })

                                        }

                                    } catch (e: Exception) {

                                        Log.e("Plataforma", "Error: ", e)

                                        onDataLoaded(ErrorMessage().apply {

                                            errorBody.title = getString(R.string.alert)
                                            errorBody.message = getString(R.string.message_internet_error)

                                        })

                                    }

                                }

                                // Unlike the other two branches, this one does not block touches
                                // on the window, though the response callbacks still clear that
                                // flag.
                                3 -> {

                                    bt_buy_assinature.applyButtonEnabledState(false)
                                    val userEmail = appPreferenceHelper.getUser()?.email ?: ""

                                    val view = currentFocus
                                    if (view != null) {

                                        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                        imm.hideSoftInputFromWindow(view.windowToken, 0)

                                    }

                                    // Only one request object is built per tap: a
                                    // FormPaymentRequest when openRate is present, and a
                                    // ParkingOrderRequest otherwise.
                                    if (openRate != null) {

                                        val openRateCode = openRate?.code.toString()

                                        debitRequest = FormPaymentRequest(

                                                if (appPreferenceHelper.getUserToken() == "") {

                                                    appPreferenceHelper.getAccessToken()

                                                } else {

                                                    appPreferenceHelper.getUserToken()

                                                },

                                                userEmail,
                                                creditCard?.cardToken.toString(),
                                                openRateCode

                                        )

                                    } else {

                                        boletoRequest = ParkingOrderRequest(
                                            value.toString(),
                                            "${creditCard?.cardToken}",
                                            if (appPreferenceHelper.getUserToken() == "") appPreferenceHelper.getAccessToken() else appPreferenceHelper.getUserToken(),
                                            userEmail,
                                                ticket = ticket.toString(),
                                            creditToken = valueTag.code ?: ""
                                        )

                                    }

                                    try {

                                        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                                        val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo

                                        val isConnected: Boolean = activeNetwork?.isConnected == true

                                        if (isConnected) {

                                            // Both comparisons are between fixed literals, so the
                                            // flag is false and requestDebitoOperation is called
                                            // with boletoRequest.
                                            val enableBilletUpdate = "mobfacil" == "bicicletar" || "mobfacil" == "marica"

                                            if (enableBilletUpdate) {

                                                debitPresenter.requestDebitoUpdate(debitRequest!!)

                                            } else {

                                                debitPresenter.requestDebitoOperation(boletoRequest!!)

                                            }

                                        } else {

                                            onDataLoaded(ErrorMessage().apply {

                                                errorBody.title = getString(R.string.alert)
                                                errorBody.message = getString(R.string.message_internet_connection)

                                            })

                                        }

                                    } catch (e: Exception) {

                                        Log.e("Plataforma", "Error: ", e)

                                        onDataLoaded(ErrorMessage().apply {

                                            errorBody.title = getString(R.string.alert)
                                            errorBody.message = getString(R.string.message_internet_error)

                                        })

                                    }

                                }

                            }

                        }

                    }

                }

                else -> {

                    (classObject as ConfirmBuyCreditsActivity).apply {

                        // Back and pass taps both close the screen with RESULT_OK and VOLTAR = 2.
                        DEFAULT_CODE.let {

                            val intent = Intent()
                            intent.putExtra("VOLTAR", 2)

                            setResult(Activity.RESULT_OK, intent)
                            finish()

                        }

                    }

                }

            }

        }

    }

}
