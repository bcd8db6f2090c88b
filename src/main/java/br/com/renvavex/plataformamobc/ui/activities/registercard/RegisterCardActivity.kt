/*
 * Runs a card registration form: it collects holder name, card number, expiry, security code and
 * two checkbox choices, and sends them to the credit card presenter. onCreate builds the
 * dependency component, registers this activity as the presenter's success and error view, and
 * attaches mask watchers that share the validity flags with this class. onStateChanged enables the
 * submit button only while all four flags are true. submitCard then builds the request and checks
 * connectivity. The presenter answers through showLoading, showResponse or showError, and
 * onDestroy detaches it.
 */
package br.com.renvavex.plataformamobc.ui.activities.registercard

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Html
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model.CreditCardBrand
import app.model.ErrorMessage
import app.api.model.CreditCardResponseHolder
import app.prefs.AppPreferences
import app.prefs.CardBrandListTypeToken
import app.cards.operation.CardDetailsParams
import app.contracts.AppComponent as DaggerAppComponent
import app.models.AppModule
import app.forms.MaskUtils
import app.forms.ReportDialogListener
import app.maps.listener.ItemListener
import app.ui.adapters.RegisterCardAdapter
import app.ui.base2.BaseActivity
import creditcard.presenter.CreditCardPresenter
import creditcard.presenter.CreditCardView
import creditcard.presenter.RegisterCardFocusListener
import creditcard.presenter.RegisterCardTextWatcher
import app.session.SessionPresenter
import app.ui.helpers.applyButtonEnabledState
import app.ui.helpers.applyFocusIconNormal
import app.ui.helpers.provideLocationRepository
import app.ui.helpers.provideReportRepository
import br.com.renvavex.mobfacil.R
import kotlinx.android.synthetic.main.activity_register_card.*
import unnamed.RegisterCardClickListener
import x.a.a.g
import x.a.a.h
import java.util.concurrent.atomic.AtomicBoolean

/**
 * One instance serves as presenter view, editor action handler, brand list item listener and mask
 * refresh listener, so onCreate passes `this` to each of them.
 */
class RegisterCardActivity : BaseActivity(), CreditCardView, TextView.OnEditorActionListener, ItemListener<CreditCardBrand>, MaskUtils.RefreshListener {

    /**
     * The three AtomicBoolean flags are objects handed to the mask watchers in onCreate, so the
     * watchers can update them in place. nameValid is a plain property, so it can only change
     * through this activity, which RegisterCardTextWatcher receives.
     */
    var nameValid: Boolean = false
    var numberValid = AtomicBoolean(false)
    var securityCodeValid = AtomicBoolean(false)
    var expiresValid = AtomicBoolean(false)
    lateinit var recyclerView: RecyclerView
    lateinit var adapter: RegisterCardAdapter
    private var cards: MutableList<Any> = mutableListOf()
    lateinit var cardPresenterFactory: SessionPresenter
    lateinit var presenterCreditCard: CreditCardPresenter
    lateinit var appPreferenceHelper: AppPreferences
    /**
     * Stays null until the first submitCard, and each later submit replaces it with a new request.
     */
    var creditCardRequest: CardDetailsParams? = null

    companion object {
        /**
         * Passed as the flags argument to hideSoftInputFromWindow, where 0 means no extra flags.
         */
        const val defaultCode = 0
    }


    /**
     * Disables the button for the length of the request. showError turns it back on, while
     * showResponse ends the activity instead.
     */
    fun submitCard() {
        tiedit_expires.apply {
            // Any view attached to the window can supply the token, so the expiry field's token is
            // enough to close the keyboard.
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(windowToken, defaultCode)
        }
        bt_register_card.applyButtonEnabledState(false)

        // Checkbox states become 1 or 0 and are later sent as the strings "1" and "0".
        val isDefault = cb_default_card.isChecked.let { if (it) 1 else 0 }
        val isCorporativeCard = cb_corporative_card.isChecked.let { if (it) 1 else 0 }
        val globalId = appPreferenceHelper.user?.globalId ?: ""
        // The mask inserts spaces, so "4111 1111 1111 1111" is sent as "4111111111111111".
        val numberCard = tiedit_number_card.text.toString().replace(" ", "")

        creditCardRequest = CardDetailsParams(
                tiedit_name_card.text.toString(),
                numberCard,
                tiedit_expires.text.toString(),
                tiedit_security_code.text.toString(),
                isDefault.toString(),
                isCorporativeCard.toString(),
                appPreferenceHelper.userToken.let {
                    // An empty user token falls back to the access token.
                    if (it == "") appPreferenceHelper.accessToken else appPreferenceHelper.userToken
                },
                globalId
        )

        // activeNetworkInfo is null when there is no network. In that case, or when the network is
        // not connected, the error path runs, and it also re-enables the button.
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
            presenterCreditCard.registerCard(creditCardRequest!!)
        } else {
            showError(ErrorMessage().apply {
                message.userMessage = getString(R.string.message_internet_connection)
            })
        }
    }

    /**
     * Called once in onCreate before the watchers are attached. All flags start false at that
     * point, so the button starts disabled.
     */
    override fun onStateChanged() {
            if (nameValid && numberValid.get() && securityCodeValid.get() && expiresValid.get()) {

                bt_register_card.apply {
                    setBackgroundColor(ContextCompat.getColor(this@RegisterCardActivity, R.color.colorSecond_dark))
                    setTextColor(ContextCompat.getColor(this@RegisterCardActivity, R.color.btn_text_color))
                    isClickable = true
                    cornerRadius = 80
                    isEnabled = true
                }

            } else {

                bt_register_card.apply {
                    setBackgroundColor(ContextCompat.getColor(this@RegisterCardActivity, R.color.semi_gray))
                    setTextColor(ContextCompat.getColor(this@RegisterCardActivity, R.color.white))
                    isClickable = false
                    cornerRadius = 80
                    isEnabled = false
                }

            }
    }


    /**
     * The button is re-enabled first, so a failed attempt can be retried even if the dialog is not
     * shown.
     */
    override fun showError(error: ErrorMessage) {
        bt_register_card.applyButtonEnabledState(true)
        val fragment = Fragment()
        val drawable = ContextCompat.getDrawable(this, R.drawable.ic_alert_message)
        val title = error.message.userTitle
        val message = error.message.userMessage
        val positive = getString(R.string.ok)
        // A new, empty Fragment is handed to the dialog listener together with the error and this
        // activity.
        val listener = ReportDialogListener(error, fragment, this)

        // Alert dialog showing the error title and message
        val builder = g.a(this)
        builder.h(R.color.colorPrimary)
        builder.a(R.color.greyish_brown)
        builder.B = drawable
        builder.b_3 = title
        // The message goes through Html.fromHtml, so HTML markup in userMessage is rendered rather
        // than shown as text.
        builder.k_2 = Html.fromHtml(message)
        builder.l = positive
        builder.e(R.color.colorPrimary)
        builder.p = h.c(builder.a_4, R.color.greyish_brown)
        builder.S = true
        builder.t = listener
        builder.w_3 = false
        builder.x_3 = false
        // The dialog is shown only when the window has focus. Without focus the error is dropped,
        // but the button label below is still restored.
        if (hasWindowFocus()) {
            builder.g()
        }
        bt_register_card.text = getString(R.string.cadatrar_card)
    }

    /**
     * The label is cleared during loading and restored afterwards. showError restores the same
     * label as well.
     */
    override fun showLoading(loading: Boolean) {
        when {
            loading -> {
                progressBar.visibility = View.VISIBLE
                bt_register_card.text = ""
            }
            else -> {
                progressBar.visibility = View.GONE
                bt_register_card.text = getString(R.string.cadatrar_card)
            }
        }
    }

    override fun onItemClick(view: View, element: CreditCardBrand) {
    }

    override fun onItemLongClick(view: View, element: CreditCardBrand) {
    }

    /**
     * Stores the returned card list, which is null when the response is null. It then returns
     * RESULT_OK with the launching intent and closes the screen.
     */
    override fun showResponse(creditCardResponse: CreditCardResponseHolder) {
        appPreferenceHelper.creditCards = creditCardResponse.response?.creditCards
        setResult(RESULT_OK, intent)
        finish()
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_register_card)

        // A new component is built for each activity, with an AppModule that wraps this activity.
        val builder = DaggerAppComponent.builder()
        builder.appModule = AppModule(this@RegisterCardActivity)
        val component = builder.build() as DaggerAppComponent
        cardPresenterFactory = provideReportRepository(component.sessionPresenterProvider)
        presenterCreditCard = provideLocationRepository(component.creditCardPresenterProvider)

        appPreferenceHelper = component.appPreferences()
        // presenterCreditCard is replaced here by the instance from creditCardPresenter(), so that
        // instance handles registerCard and detach.
        val presenter = component.creditCardPresenter()
        presenterCreditCard = presenter
        presenter.onSuccess(this@RegisterCardActivity)
        presenterCreditCard.onError(this@RegisterCardActivity)

        // The title and description come from the screen text entry named "ADD_CARD". Without one,
        // the layout's own texts remain.
        val registerCardTitle = appPreferenceHelper.screenLanguages?.find { screenLanguages -> screenLanguages.name == "ADD_CARD" }
        if (registerCardTitle != null) {
            tv_title.text = registerCardTitle.title
            tv_description.text = registerCardTitle.description
        }

        recyclerView = rv_cards
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        adapter = RegisterCardAdapter(ArrayList(), this, this)
        recyclerView.adapter = adapter
        // The same listener class is used for both views and is told apart by the codes 0 and 1.
        bt_register_card.setOnClickListener(RegisterCardClickListener(0, this))
        iv_back.setOnClickListener(RegisterCardClickListener(1, this))
        onStateChanged()
        this.tiedit_name_card.addTextChangedListener(RegisterCardTextWatcher(this@RegisterCardActivity))
        // Each pattern receives the matching validity flag. The card pattern holds 25 digits in
        // four groups, and an expiry typed as 1225 appears as "12/25".
        this.tiedit_number_card.addTextChangedListener(MaskUtils.watcher(this, "#### #### #### #############", this.tiedit_number_card, this.numberValid, this@RegisterCardActivity))
        this.tiedit_expires.addTextChangedListener(MaskUtils.watcher(this, "##/##", this.tiedit_expires, this.expiresValid, this@RegisterCardActivity))
        this.tiedit_security_code.addTextChangedListener(MaskUtils.watcher(this, "#####", this.tiedit_security_code, this.securityCodeValid, this@RegisterCardActivity))
        cl_toolbar.onFocusChangeListener = RegisterCardFocusListener(this@RegisterCardActivity)


        // The default "[]" yields an empty list when no brands are stored. A null parse leaves the
        // adapter's empty list untouched.
        val listCardbrands = appPreferenceHelper.prefs.getString("PREF_KEY_CARD_BRANDS", "[]")
        val collectionType = CardBrandListTypeToken().type


        val listCard: ArrayList<CreditCardBrand>? = appPreferenceHelper.gson.fromJson(listCardbrands, collectionType)
        if (listCard != null) {
            adapter.cards.clear()
            adapter.cards.addAll(listCard)
            adapter.notifyDataSetChanged()
        }

        // add icon focus EditText
        applyFocusIconNormal(tiedit_name_card, R.drawable.ic_perfil_nome)
        applyFocusIconNormal(tiedit_number_card, R.drawable.ic_card)
        applyFocusIconNormal(tiedit_expires, R.drawable.ic_calendar_visa)
        applyFocusIconNormal(tiedit_security_code, R.drawable.ic_login_senha)

    }


    /**
     * Only IME_ACTION_DONE submits and returns true. Returning false for other actions leaves them
     * to the default handling.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        return when (actionId) {
            EditorInfo.IME_ACTION_DONE -> {
                submitCard()
                true
            }
            else -> false
        }
    }

    public override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy, so the presenter stays attached until the activity's own
        // teardown has finished.
        presenterCreditCard.detach()
    }
}
