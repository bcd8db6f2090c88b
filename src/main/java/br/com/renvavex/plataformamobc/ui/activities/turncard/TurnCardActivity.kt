/*
 * Lets the user pick how to pay: a saved card (then credit or debit), account credit, the Renvavex
 * wallet, a bonus balance or a payment slip. Each choice is written into an Intent, returned with
 * setResult(RESULT_OK) and the activity finishes. The card list comes from AppPreferences and is
 * redrawn by updateCardList whenever the presenter replies, a card is registered (request code 2)
 * or the screen resumes. Both presenters call back into this activity through the view interfaces
 * registered in onCreate, so onCreate must run before any presenter call. Intent extras
 * EXTRA_TURN, valueTag and RemoveBill decide which payment rows are visible.
 */
package br.com.renvavex.plataformamobc.ui.activities.turncard

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.registercard.RegisterCardActivity

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import app.ui.base2.BaseActivity
import app.session.SessionView
import app.session.SessionPresenter
import creditcard.presenter.CreditCardView
import creditcard.presenter.CreditCardPresenter
import app.ticket.adapter.CreditCardAdapter
import app.ticket.adapter.SpacingItemDecoration
import app.ui.dialog.RemoveCardDialogFragment
import app.dialog.PaymentSelectionListener
import app.dialog.DismissClickListener
import app.model.CreditCard
import app.model.ErrorMessage
import app.model.ValueTag
import app.api.model.CreditCardResponseHolder
import app.cards.operation.CardOperationParams
import app.prefs.AppPreferences
import app.platform.core.main.factories.presenters.PresenterFactory
import app.contracts.AppComponent
import app.models.AppModule
import app.forms.AppConstants
import app.forms.ReportDialogListener
import app.parking.model.PaymentMode
import app.parking.model.PaymentMethod

import kotlinx.android.synthetic.main.activity_turn_card.*
import w.l.b.E0

/**
 * Acts as the view for both presenters and as the listener for the card adapter and payment
 * selection.
 */
class TurnCardActivity : BaseActivity(), SessionView, CreditCardView, CreditCardAdapter.CreditCardActionListener, PaymentSelectionListener {

    lateinit var presenterCreditCard: CreditCardPresenter

    /**
     * Handed to CreditCardAdapter in onCreate; updateCardList refills the adapter's own list
     * rather than this one.
     */
    var creditCards: ArrayList<CreditCard> = ArrayList()

    lateinit var adapter: CreditCardAdapter

    lateinit var appPreferenceHelper: AppPreferences

    /**
     * Holds the last builder made by showError(ErrorMessage), kept even when it is not shown.
     */
    var alertDialog: x.a.a.g.a? = null

    lateinit var presenterSession: SessionPresenter
    /**
     * Written by the payment-type dialog in onCardSelect and read by its OK handler.
     */
    var selectedPaymentType: PaymentMethod = PaymentMethod.CREDIT

    /**
     * Offers only the payment types the current info enables, then returns the card and the chosen
     * type to the caller.
     */
    override fun onCardSelect(creditCard: CreditCard) {

        val info = appPreferenceHelper.currentInfo

        val paymentTypeInto = ArrayList<String>()
        val paymentType = ArrayList<PaymentMethod>()


        // Labels and values are added in matching order, so a dialog row index maps straight into
        // paymentType; with only debit active, row 0 is DEBIT.
        if (info?.response?.creditCardActive == true) {
            paymentTypeInto.add(getString(R.string.credit))
            paymentType.add(PaymentMethod.CREDIT)
        }
        if (info?.response?.debitCardActive == true) {
            paymentTypeInto.add(getString(R.string.debit))
            paymentType.add(PaymentMethod.DEBIT)
        }


        // The OK handler ignores this default until a row is tapped, because selectedTipo stays -1
        // until then. With neither credit nor debit active, both lists are empty and the previous
        // value is kept.
        paymentType.firstOrNull()?.let { this.selectedPaymentType = it }
        var selectedTipo = -1

        val dialogBuilder = MaterialAlertDialogBuilder(
            this,
            R.style.AlertDialogStyle
        )

        dialogBuilder.setTitle(this.getString(R.string.payment_option))

        dialogBuilder.setNegativeButton(
            this.getString(R.string.cancel),
            null as DialogInterface.OnClickListener?
        )

        // Leaves the dialog open and shows a toast if OK is tapped before a row is chosen.
        dialogBuilder.setPositiveButton(
            this.getString(R.string.ok),
            DialogInterface.OnClickListener { dialog, id ->
                if (selectedTipo != -1) {
                    // The caller gets the card, the PaymentMethod and PaymentMode.CARD in one
                    // result Intent.
                    val returnIntent = Intent()
                    returnIntent.putExtra(AppConstants.CREDIT_CARD_KEY, creditCard)
                    returnIntent.putExtra(AppConstants.CARD_TYPE_KEY, this.selectedPaymentType)
                    returnIntent.putExtra(
                        AppConstants.EXTRA_PAYMENT_KEY,
                        PaymentMode.CARD
                    )

                    setResult(Activity.RESULT_OK, returnIntent)
                    dialog.dismiss()
                    finish()
                } else {
                    showToast2(this, getString(R.string.selecione_opcao), Toast.LENGTH_SHORT)
                }
            }
        )

        val items = paymentTypeInto.toTypedArray<CharSequence>()
        // Starting with -1 means no row is preselected, so the user has to tap one.
        dialogBuilder.setSingleChoiceItems(items, -1, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                selectedPaymentType = paymentType[which] as PaymentMethod
                selectedTipo = which
            }
        })

        dialogBuilder.show()

    }


    /**
     * Asks for confirmation through RemoveCardDialogFragment; the card, title and result code 1
     * travel as fragment arguments.
     */
    override fun onCardRemove(creditCard: CreditCard) {

        val fragmentManager = getSupportFragmentManager()
        val confirmationText = getString(R.string.confirm_remove)
        val removeCardDialog = RemoveCardDialogFragment()
        val bundle = Bundle()
        bundle.putParcelable("card", creditCard)
        bundle.putString("title", confirmationText)
        bundle.putInt("resultCode", 1)
        removeCardDialog.setArguments(bundle)
        removeCardDialog.E0()
        removeCardDialog.show(fragmentManager, "remove_card")
    }

    /**
     * The message text is ignored: a string error from the presenter restarts the session with the
     * stored IMEI.
     */
    override fun showError(throwable: String) {

        presenterSession.startSession(appPreferenceHelper.imei)
    }

    /**
     * Redraws the list from the cards saved in preferences; a null or empty list hides the
     * RecyclerView and shows the no-card layout instead.
     */
    fun updateCardList() {
        val cards = appPreferenceHelper.creditCards

        if (cards != null && cards.size > 0) {
            cl_without_card.visibility = View.GONE
            turn_card_recyclerview.visibility = View.VISIBLE
            // Replaces the adapter's contents rather than creating a new adapter, so scroll state
            // and item decorations stay in place.
            adapter?.apply {
                this.creditCards.clear()
                this.creditCards.addAll(cards)
                notifyDataSetChanged()
            }
        } else {
            cl_without_card.visibility = View.VISIBLE
            if ("mobfacil" == "marica") {
                aviso.visibility = View.VISIBLE
            }
            turn_card_recyclerview.visibility = View.GONE
        }

    }

    /**
     * Builds the alert from the error's user title and HTML message, with a ReportDialogListener
     * bound to a new empty Fragment.
     */
    override fun showError(error: ErrorMessage) {
        val fragment = Fragment()
        val drawable = getDrawable(R.drawable.ic_alert_message)
        val errorMessage = error.message
        val title = errorMessage.userTitle
        val message = errorMessage.userMessage
        val buttonText = getString(R.string.ok)
        val listener = ReportDialogListener(error, fragment, this)

        val builder = x.a.a.g.a(this)
        builder.h(R.color.colorPrimary)
        builder.a(R.color.greyish_brown)
        builder.B = drawable
        builder.b_3 = title
        builder.k_2 = Html.fromHtml(message)
        builder.l = buttonText
        builder.e(R.color.colorPrimary)
        builder.p = x.a.a.h.c(builder.a_4, R.color.greyish_brown)
        builder.S = true
        builder.t = listener
        builder.w_3 = false
        builder.x_3 = false

        alertDialog = builder

        // The alert is only displayed while the window has focus; otherwise it is just kept in
        // alertDialog.
        if (hasWindowFocus()) {

            alertDialog?.g()

        }

    }

    override fun showLoading(isLoading: Boolean) {
        progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    /**
     * Adapter callback that sends a delete request for the card, after first checking the network.
     */
    override fun onSelected(creditCard: CreditCard) {

        // A missing user gives an empty global id, and an empty userToken falls back to the access
        // token.
        val user = appPreferenceHelper.user?.globalId ?: ""

        val accessToken = if (appPreferenceHelper.userToken == "") {
            appPreferenceHelper.accessToken
        } else {
            appPreferenceHelper.userToken
        }

        val params = CardOperationParams(
            creditCard.cardtoken.toString(),
            accessToken,
            user,
            1.toString()
        )

        try {
            val connectivityManager =
                getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo

            // With no active connection the presenter is not called and a connection alert is
            // shown instead.
            if (!(activeNetworkInfo != null && activeNetworkInfo.isConnected)) {
                val errorThrowable = ErrorMessage()
                errorThrowable.message.userTitle = getString(R.string.alert)
                errorThrowable.message.userMessage =
                    getString(R.string.message_internet_connection)
                showError(errorThrowable)
                return
            }

            // The reply arrives later through showResponse or one of the showError callbacks.
            presenterCreditCard.deleteCard(params)

        } catch (e: Exception) {
            Log.e("Plataforma", "Error: ", e)
            val title = ""
            val message = ""
            val errorThrowable = ErrorMessage()
            errorThrowable.message.userTitle =
                if (title.isEmpty()) getString(R.string.alert) else title
            errorThrowable.message.userMessage =
                if (message.isEmpty()) getString(R.string.message_internet_error) else message
            showError(errorThrowable)
        }

    }

    /**
     * Saves the returned card list to preferences first, because updateCardList reads from there.
     */
    override fun showResponse(creditCardResponse: CreditCardResponseHolder) {
        appPreferenceHelper.creditCards = creditCardResponse.response?.creditCards
        updateCardList()
    }

    companion object {
        const val DEFAULT_RESULT_CODE = 0
    }

    /**
     * Request code 2 is the one used to start RegisterCardActivity, so a newly registered card
     * shows up on return.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 2) {
            updateCardList()
        }
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_turn_card)

        val componentBuilder = AppComponent.builder()
        componentBuilder.appModule = AppModule(this)
        // The component supplies the presenters and preferences used by every other method here.
        val appComponent = componentBuilder.build() as AppComponent

        presenterCreditCard = PresenterFactory.provideCreditCardPresenter(appComponent.creditCardProvider)
        presenterSession = PresenterFactory.provideSessionPresenter(appComponent.sessionProvider)
        appPreferenceHelper = appComponent.preferences()

        // The component's credit-card presenter replaces the one from PresenterFactory, and the
        // callbacks are registered on this replacement.
        val presenter = appComponent.creditCardPresenter()
        presenterCreditCard = presenter
        presenter.onSuccess(this)
        presenterCreditCard.onError(this)

        presenterSession.onSuccess(this)
        presenterSession.onError(this)

        // The title is overridden only when a screen language named PAYMENT_METHOD exists;
        // otherwise the layout text stays.
        val screenLanguage = appPreferenceHelper.screenLanguages?.firstOrNull { screenLanguages ->
            screenLanguages.name == "PAYMENT_METHOD"
        }

        screenLanguage?.let {
            tv_title.text = it.title
        }

        // Cards are shown for selection only, with deletion turned off in the adapter.
        adapter = CreditCardAdapter(creditCards, this, this)
        adapter?.deletable = false
        turn_card_recyclerview.adapter = adapter
        turn_card_recyclerview.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        turn_card_recyclerview.addItemDecoration(SpacingItemDecoration(2))
        updateCardList()

        val user = appPreferenceHelper.user
        val info = appPreferenceHelper.currentInfo
        val balanceActive = info?.response?.balanceActive

        // A null balanceActive leaves the credit row at its layout visibility.
        balanceActive?.let {
            cl_credito.visibility = if (it) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        val credits = user?.credit
        tv_credits.text = credits

        // The wallet row is shown only for a value above zero, so a value of 0.0 hides it.
        val walletRenvavexValue = user?.walletRenvavex?.value?.toDouble()
        walletRenvavexValue?.let {
            cl_credito_renvavex.visibility = if (it > 0) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        val creditsRenvavex = user?.walletRenvavex?.stringValue
        tv_credits_renvavex.text = creditsRenvavex


        // EXTRA_TURN equal to 1 hides the credit and wallet rows and shows the slip row only when
        // both the current info and the passed ValueTag allow a payment slip.
        if (intent.hasExtra("EXTRA_TURN")) {
            var turn = intent.getIntExtra("EXTRA_TURN", 0)
            if (turn == 1) {

                cl_credito.visibility = View.GONE
                cl_credito_renvavex.visibility = View.GONE

                val tag = intent.getParcelableExtra<ValueTag>("valueTag")
                var paymentSlip = info?.response?.paymentSlipActive
                paymentSlip?.let {
                    cl_billet.visibility =
                        if (it && tag!!.paymentSlip) {
                            tv_billet.text = tag.paymentSlipText
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                }
            }
        } else {
            // The bonus row is considered only without EXTRA_TURN, and only when the bonus value
            // is above zero.
            var bonusValue = user?.creditCadValue?.toDouble()


            bonusValue?.let {
                cl_bonus_idoso.visibility = if (it > 0) {
                    tv_bonus.text = user?.creditCad
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        }


        // Request code 2 ties this launch to the refresh in onActivityResult.
        bt_new_card.setOnClickListener {
            intent = Intent(
                this@TurnCardActivity,
                RegisterCardActivity::class.java
            )
            startActivityForResult(intent, 2)
        }


        iv_back.setOnClickListener {
            finish()
        }


        // The credit, wallet, bonus and slip rows put their result extras on the activity's
        // current intent and return that intent to the caller.
        cl_credito.setOnClickListener {
            intent.putExtra(
                AppConstants.EXTRA_PAYMENT_KEY,
                PaymentMode.CREDIT
            )
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        cl_credito_renvavex.setOnClickListener {

            intent.putExtra(
                AppConstants.EXTRA_PAYMENT_KEY,
                PaymentMode.WALLET_RENVAVEX
            )
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        // Besides the mode, the bonus result carries the user's creditCad value.
        cl_bonus_idoso.setOnClickListener {
            intent.putExtra(
                AppConstants.IDOSO_BONUS_KEY,
                user?.creditCad
            )
            intent.putExtra(
                AppConstants.EXTRA_PAYMENT_KEY,
                PaymentMode.BONUS
            )
            setResult(Activity.RESULT_OK, intent)
            finish()
        }


        // The slip result carries both PaymentMethod.BOLETO and PaymentMode.BILLET.
        cl_billet.setOnClickListener {
            intent.putExtra(AppConstants.BILLET_KEY, PaymentMethod.BOLETO)
            intent.putExtra(AppConstants.EXTRA_PAYMENT_KEY, PaymentMode.BILLET)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        // Runs after the EXTRA_TURN block, so when RemoveBill is present it decides the slip row's
        // visibility.
        if (intent.hasExtra("RemoveBill")) {
            val removeBill = intent.getBooleanExtra("RemoveBill", false)

            cl_billet.visibility = if (removeBill) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        // The help dialog text comes from the wallet's help field and can be null.
        iv_interrogacao.setOnClickListener {

            val dialogBuilder = AlertDialog.Builder(this)
            dialogBuilder.setTitle(getString(R.string.ajuda))
            dialogBuilder.setMessage(this.appPreferenceHelper.user?.walletRenvavex?.help)


            dialogBuilder
                .setPositiveButton(this.getString(R.string.ok), DismissClickListener.DISMISS_LISTENER)
            dialogBuilder.show()
        }
    }

    /**
     * User type 2 gets no card list or add-card button; any other type gets the list refreshed
     * each time the screen returns.
     */
    override fun onResume() {
        super.onResume()
        if(appPreferenceHelper.user?.userType == 2){
            bt_new_card.visibility = View.GONE
            turn_card_recyclerview.visibility = View.GONE
            cl_without_card.visibility = View.GONE
        }else{
            updateCardList()
        }

    }

    override fun setSessionActive(state: Boolean) {

    }
}
