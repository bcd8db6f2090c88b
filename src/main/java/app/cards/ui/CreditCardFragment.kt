/*
 * Lists the user's saved credit cards, which are read from preferences, and lets the user confirm
 * an action on one card through a dialog. onCreateView wires the presenters and inflates rootView.
 * onViewCreated builds the adapter and then loads the list, which onResume and each later refresh
 * rebuild from preferences. A tap on a card opens a dialog that targets this fragment. Its result
 * returns through onActivityResult, which builds CardOperationParams and, when the network is up,
 * calls the presenter's deleteCard. The presenter answers through showResponse, which saves the
 * returned cards and reloads the list, or through showError.
 */
package app.cards.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import app.api.model.CreditCardResponseHolder
import app.cards.operation.CardOperationParams
import app.contracts.AppComponent
import app.forms.ReportDialogListener
import app.forms.SharedViewModel
import app.model.CreditCard
import app.model.ErrorMessage
import app.models.AppModule
import app.prefs.AppPreferences
import app.session.SessionPresenter
import app.session.SessionView
import app.ticket.adapter.CreditCardAdapter.CreditCardActionListener
import app.ticket.adapter.CreditCardAdapter
import app.ticket.adapter.SpacingItemDecoration
import app.ui.base.NavigationFragment
import app.ui.dialog.RemoveCardDialogFragment
import app.ui.helpers.provideLocationRepository
import app.ui.helpers.provideReportRepository
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.registercard.RegisterCardActivity
import com.google.android.material.button.MaterialButton
import creditcard.presenter.CreditCardPresenter
import creditcard.presenter.CreditCardView
import results.ResultListener
import w.l.b.E0

class CreditCardFragment: NavigationFragment(),
    SessionView,
    CreditCardView,
    CreditCardActionListener,
    ResultListener
{

    // Request codes tell onActivityResult which dialog or activity produced a result.
    private companion object {
        private const val REQUEST_SELECT_CARD = 0
        private const val REQUEST_REMOVE_CARD = 1
        private const val REQUEST_NEW_CARD = 2
    }

    private lateinit var presenterSession: SessionPresenter
    private lateinit var appPreferenceHelper: AppPreferences
    private lateinit var presenterCreditCard: CreditCardPresenter
    private lateinit var rootView: View

    // Holds the most recently built error dialog and is replaced on every showError call.
    private var dialogBuilder: x.a.a.g.a? = null
    // Stays empty until onActivityResult finds a user with a globalId; if no such user is found,
    // it keeps its previous value.
    private var sessionKey: String = ""
    private lateinit var recyclerView: androidx.recyclerview.widget.RecyclerView
    private lateinit var adapter: CreditCardAdapter

    @SuppressLint("CheckResult")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Builds a new component on each onCreateView call, so the presenters and preferences come
        // from that instance.
        val appComponent = AppComponent.builder().appModule(AppModule(context)).build()

        presenterSession = provideReportRepository(appComponent.getReportRepository())
        presenterCreditCard = provideLocationRepository(appComponent.getLocationRepository())
        appPreferenceHelper = appComponent.getAppPreferences()

        // The component's presenter replaces the provided one
        presenterCreditCard = appComponent.getCreditCardPresenter()

        rootView = inflater.inflate(R.layout.fragment_tab_card, container, false)

        // Hands the presenter this fragment and the host activity before any request is sent;
        // requireActivity throws if the fragment is not attached.
        presenterCreditCard.onSuccess(this)
        presenterCreditCard.onError(requireActivity())

        return rootView
    }

    @SuppressLint("CheckResult")
    fun refreshCards() {
        // Reads the list from preferences on every call instead of keeping a copy, so changes
        // saved by showResponse appear on the next refresh.
        val creditCards: MutableList<CreditCard>? = appPreferenceHelper.creditCards

        // Clearing first keeps repeated calls from duplicating rows: with 2 saved cards,
        // onViewCreated followed by onResume still shows 2 rows, not 4.
        adapter.creditCards.clear()
        adapter.notifyDataSetChanged()

        // A null list and an empty list both show the "no card" layout and hide the list
        // container.
        if (creditCards == null || creditCards.isEmpty()) {
            rootView.findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.cl_recyclerview).visibility = View.GONE
            rootView.findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.cl_without_card).visibility = View.VISIBLE
        } else {
            rootView.findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.cl_recyclerview).visibility = View.VISIBLE
            rootView.findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.cl_without_card).visibility = View.GONE

            for (creditCard in creditCards) {
                adapter.creditCards.add(creditCard)
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        refreshCards()
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        recyclerView = view.findViewById(R.id.cards_list_recyclerview)

        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(activity)

        // Starts the adapter with an empty list; refreshCards fills its creditCards list in place
        // rather than swapping the adapter.
        adapter = CreditCardAdapter(ArrayList<CreditCard>(), view.context, this)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(SpacingItemDecoration(10))

        // Fills the list as soon as the view exists; onResume refreshes it again afterwards.
        refreshCards()

        // rootView is the view inflated in onCreateView, so this finds the same button as view
        // would.
        rootView.findViewById<MaterialButton>(R.id.bt_new_card).setOnClickListener {
            val intent = Intent(context, RegisterCardActivity::class.java)
            startActivityForResult(intent, REQUEST_NEW_CARD)
        }
    }

    // Passes the card as a parcelable under "card" and sets the selection title; the dialog
    // reports back to onActivityResult with REQUEST_SELECT_CARD.
    override fun onCardSelect(creditCard: CreditCard) {
        val fragmentManager: FragmentManager = parentFragmentManager

        val fragment = RemoveCardDialogFragment()

        var bundle = Bundle()
        bundle.putParcelable("card", creditCard)

        bundle.putString("title", getString(R.string.confirm_turn))

        fragment.arguments = bundle

        fragment.setTargetFragment(this, REQUEST_SELECT_CARD)

        fragment.E0()
        fragment.show(fragmentManager, "select_card")
    }

    // Same as onCardSelect but with the removal title and REQUEST_REMOVE_CARD, so onActivityResult
    // takes the removal branch.
    override fun onCardRemove(creditCard: CreditCard) {
        val fragmentManager: FragmentManager = parentFragmentManager

        val fragment = RemoveCardDialogFragment()

        var bundle = Bundle()
        bundle.putParcelable("card", creditCard)

        bundle.putString("title", getString(R.string.confirm_remove))

        fragment.arguments = bundle

        fragment.setTargetFragment(this, REQUEST_REMOVE_CARD)

        fragment.E0()
        fragment.show(fragmentManager, "remove_card")
    }

    // resultCode is not checked; the branch is chosen by requestCode alone, and any other code
    // does nothing.
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        val user = appPreferenceHelper.user
        if (user != null && user.globalId != null) {
            // The cast throws if globalId is set but is not a String.
            sessionKey = user.globalId as String
        }

        if (requestCode == REQUEST_REMOVE_CARD) {
            // The card comes back under the same "card" key that onCardRemove put into the dialog
            // arguments.
            val creditCard: CreditCard? = intent?.getParcelableExtra("card")
            val operation = 1.toString()
            // If the intent or the card is missing, toString on null yields the text "null", and
            // that text is sent as the token.
            val cardToken = creditCard?.cardtoken.toString()

            // Uses userToken unless it is the empty string, then accessToken: userToken "" with
            // accessToken "a1" gives "a1".
            val registrationToken = if (appPreferenceHelper.userToken == "") {
                appPreferenceHelper.accessToken
            } else {
                appPreferenceHelper.userToken
            }

            // The operation code "1" marks this request; the select branch sends "0" through the
            // same call.
            val params = CardOperationParams(cardToken, registrationToken, sessionKey, operation)
            try {
                val connectivity: ConnectivityManager = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

                // A null activeNetworkInfo also counts as offline, so no request is sent and a
                // connection alert is shown instead.
                if (connectivity.activeNetworkInfo?.isConnected != true) {
                    val context = requireContext()
                    var error = ErrorMessage()

                    error.message.userTitle = context.getString(R.string.alert)
                    error.message.userMessage = context.getString(R.string.message_internet_connection)

                    showError(error)
                } else {
                    presenterCreditCard.deleteCard(params)
                }
            } catch(exception: Exception) {
                Log.e("Plataforma", "Error: ", exception)

                val context = requireContext()

                // Both values are empty literals, so the title and message always fall back to the
                // alert and internet-error strings.
                val messageTitle = ""
                val message = ""
                var error = ErrorMessage()

                error.message.userTitle = if (messageTitle.isEmpty()) context.getString(R.string.alert) else messageTitle
                error.message.userMessage = if (message.isEmpty()) context.getString(R.string.message_internet_error) else message

                showError(error)
            }
        } else if (requestCode == REQUEST_SELECT_CARD) {
            val creditCard: CreditCard? = intent?.getParcelableExtra("card")
            val operation = 0.toString()
            val cardToken = creditCard?.cardtoken.toString()

            val registrationToken = if (appPreferenceHelper.userToken == "") {
                appPreferenceHelper.accessToken
            } else {
                appPreferenceHelper.userToken
            }

            val params = CardOperationParams(cardToken, registrationToken, sessionKey, operation)
            try {
                val connectivity: ConnectivityManager = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

                if (connectivity.activeNetworkInfo?.isConnected != true) {
                    val context = requireContext()
                    var error = ErrorMessage()

                    error.message.userTitle = context.getString(R.string.alert)
                    error.message.userMessage = context.getString(R.string.message_internet_connection)

                    showError(error)
                } else {
                    presenterCreditCard.deleteCard(params)
                }
            } catch(exception: Exception) {
                Log.e("Plataforma", "Error: ", exception)

                val context = requireContext()

                val messageTitle = ""
                val message = ""
                var error = ErrorMessage()

                error.message.userTitle = if (messageTitle.isEmpty()) context.getString(R.string.alert) else messageTitle
                error.message.userMessage = if (message.isEmpty()) context.getString(R.string.message_internet_error) else message

                showError(error)
            }
        } else if (requestCode == REQUEST_NEW_CARD) {
            refreshCards()
        }
    }

    // Session state changes are ignored by this screen.
    override fun setSessionActive(active: Boolean) {
    }

    // A null response stores null cards, and refreshCards then shows the "no card" layout.
    override fun showResponse(creditCardResponse: CreditCardResponseHolder) {
        var creditCards = creditCardResponse.response?.creditCards

        appPreferenceHelper.creditCards = creditCards

        var viewModel = ViewModelProvider(requireActivity())[SharedViewModel::class.java]

        // The view model is scoped to the activity, so other fragments in the same activity that
        // observe statusMessage see "OK".
        viewModel.statusMessage.value = "OK"

        refreshCards()
    }

    // Returns early when detached, because the dialog needs the activity for its drawable, strings
    // and builder.
    override fun showError(error: ErrorMessage) {
        val activity = this.activity ?: return
        val fragment = Fragment()

        val drawable = ContextCompat.getDrawable(activity, R.drawable.ic_alert_message)
        val title = error.message.userTitle
        val message = error.message.userMessage
        val okText = activity.getString(R.string.ok)

        val listener = ReportDialogListener(error, fragment, activity)
        val builder = x.a.a.g.a(activity)
        builder.h(R.color.colorPrimary)
        builder.a(R.color.greyish_brown)
        builder.B = drawable
        builder.b = title
        // The message is parsed as HTML, so markup in userMessage is rendered rather than shown as
        // text.
        builder.k = Html.fromHtml(message)
        builder.l = okText
        builder.e(R.color.colorPrimary)
        builder.p = x.a.a.h.c(builder.a, R.color.greyish_brown)
        builder.S = true
        builder.t = listener
        builder.w = false
        builder.x = false
        dialogBuilder = builder

        // The dialog is built even when isAdded is false, but it is only shown while the fragment
        // is attached.
        if (isAdded) dialogBuilder?.g()
    }

    // The error text is ignored; this overload only starts a new session with the stored imei.
    override fun showError(throwable: String) {
        presenterSession.startSession(appPreferenceHelper.imei)
    }

    // Shows or hides the progress bar in rootView, so it works only after onCreateView has run.
    override fun showLoading(loading: Boolean) {
        if (loading) {
            rootView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        } else {
            rootView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        }
    }

    // Nothing needs to be done when the tabs are ready.
    override fun onTabsReady() {
    }
}
