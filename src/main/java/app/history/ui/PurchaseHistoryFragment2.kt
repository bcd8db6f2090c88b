/*
 * Shows the user's purchase history in an expandable list and lets the options menu pick the
 * period to fetch. onCreateView gets a presenter from the app component, attaches this fragment as
 * its view and sends a first request with the period "10". The presenter answers through
 * showStatus, showList, showError and setLoading. Each answer that carries a purchase list
 * replaces purchases and calls refreshList, which switches between the list and the empty-history
 * layout and posts one HistoryItemTask per purchase to append it to the adapter. A shared
 * VehicleViewModel observer also reloads purchases from the history stored in preferences.
 */
package app.history.ui

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Html
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.ProgressBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.history.TabHistoryActivity

import app.api.model.HistoryResponseHolder
import app.api.model.StationHistory
import app.api.model.StationPurchaseHistoryResponseHolder
import app.contracts.AppComponent
import app.devices.filter.ImeiUserParams
import app.forms.ReportDialogListener
import app.forms.VehicleViewModel
import app.model.ErrorMessage
import app.model.PurchaseHistory
import app.models.AppModule
import app.prefs.AppPreferences
import app.ticket.adapter.PurchaseHistoryAdapter
import app.ui.base.NavigationFragment
import app.ui.helpers.provideUserRepository

import x.a.a.g.a
import x.a.a.h

class PurchaseHistoryFragment2 : NavigationFragment(), HistoryResultView {

    /**
     * Holds the last object built by showError; it is replaced on every error, even when the
     * fragment is not added.
     */
    var dialog: a? = null
    private lateinit var hostActivity: TabHistoryActivity

    lateinit var adapter: PurchaseHistoryAdapter
    /**
     * Filled from the default display in onCreateView; its width is used to place the group
     * indicator.
     */
    var metrics: DisplayMetrics? = null

    private lateinit var listView: ExpandableListView
    private lateinit var presenter: HistoryView
    private lateinit var rootView: View
    private lateinit var appPreferenceHelper: AppPreferences
    var purchases: ArrayList<PurchaseHistory> = ArrayList()
    private lateinit var historyRequest: ImeiUserParams

    /**
     * Handed to the adapter at construction together with purchases; this class never writes to
     * it.
     */
    val purchaseIndex = HashMap<PurchaseHistory, PurchaseHistory>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called, which supply the
        // period choices.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.tab_history_menu, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView =
            inflater.inflate(R.layout.fragment_tab_purchases_history_station, container, false)
        listView = rootView.findViewById<View>(R.id.expList_purchases) as ExpandableListView
        metrics = DisplayMetrics()
        // Places the expand indicator near the right edge: with a width of 1080 px and density 2,
        // the bounds are 1080 - 180 = 900 to 1080 - 20 = 1060.
        requireActivity().windowManager.defaultDisplay.getMetrics(metrics)
        val width = metrics?.widthPixels
        if (width != null) {
            listView.setIndicatorBounds(width - dpToPx(90f), width - dpToPx(10f))
        }
        val appComponent = AppComponent.builder()
            .appModule(AppModule(context))
            .build()
        presenter = provideUserRepository(appComponent.provideUserManager())
        appPreferenceHelper = appComponent.providePreferences()
        // This assignment replaces the one just above, so the history manager is the presenter
        // that is attached and used. attachView runs before loadHistory so that the presenter's
        // callbacks reach this fragment.
        presenter = appComponent.provideHistoryManager()
        presenter.attachView(this)
        presenter.onError(requireActivity())
        // The first request uses the same period string as the dias_10 menu item.
        loadHistory("10")
        adapter = PurchaseHistoryAdapter(
            requireActivity(),
            purchases,
            purchaseIndex
        )
        listView.setAdapter(adapter)
        hostActivity = activity as TabHistoryActivity


        // The activity title comes from the screen-language entry named BUTTON_BUY_HISTORY. If the
        // list is null or no entry matches, the title is set to null.
        val screenLanguagesArray = appPreferenceHelper.getScreenLanguages()

        val buttonBuyLanguage = screenLanguagesArray?.firstOrNull {
            it.name == "BUTTON_BUY_HISTORY"
        }

        hostActivity.title = buttonBuyLanguage?.title


        val sharedModel: VehicleViewModel =
            ViewModelProvider(requireActivity()).get(VehicleViewModel::class.java)

        // Each alarmState emission, whatever its value, hides the progress bar and reloads
        // purchases from the history saved in preferences. If that history or its purchase list is
        // null, nothing is refreshed.
        sharedModel.alarmState.observe(this, {

            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            val history = appPreferenceHelper.getHistory().response

            history?.purchaseHistory?.let { purchaseHistoryList ->
                this.purchases = purchaseHistoryList
                refreshList()
            }
        })

        return rootView
    }

    /**
     * Adds 0.5 before truncating, which rounds to the nearest pixel: 10 dp at density 1.5 gives
     * 15.5, which becomes 15, and at density 2.75 gives 28.0, which becomes 28.
     */
    fun dpToPx(dp: Float): Int {
        val density = this.resources.displayMetrics.density
        return (dp * density + 0.5f).toInt()
    }


    /**
     * The date string goes unchanged into a new ImeiUserParams on every call, together with the
     * IMEI, a token and the user's global id.
     */
    private fun loadHistory(date: String) {
        val user = appPreferenceHelper.getUser()
        // The user token is sent unless it is empty, in which case the access token is sent. A
        // missing user sends an empty global id.
        historyRequest = ImeiUserParams(
            appPreferenceHelper.getImei(),
            if (appPreferenceHelper.userToken == "") appPreferenceHelper.accessToken else appPreferenceHelper.userToken,
            user?.globalId ?: "",
            date
        )
        try {
            val connectivityManager =
                requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connectivityManager.activeNetworkInfo
            // If there is no active network, or it is not connected, the no-connection error is
            // shown and no request is sent.
            val isConnected = activeNetwork != null && activeNetwork.isConnected
            if (isConnected) {
                presenter.requestUpdate(historyRequest)
            } else {
                val contextActivity: Context = requireContext()
                val error = ErrorMessage()
                error.message.userTitle = contextActivity.getString(R.string.alert)
                error.message.userMessage =
                    contextActivity.getString(R.string.message_internet_connection)
                showError(error)
            }
        } catch (ex: java.lang.Exception) {
            // Any exception from the connectivity lookup or the request is logged and shown with
            // the alert title and the internet-error message.
            Log.e("Plataforma", "Error: ", ex)
            val titulo: String = ""
            val mensagem: String = ""
            val contextActivity: Context = requireContext()
            val error = ErrorMessage()
            error.message.userTitle =
                if (titulo.isEmpty()) contextActivity.getString(R.string.alert) else titulo
            error.message.userMessage = if (mensagem.isEmpty()) contextActivity.getString(
                R.string.message_internet_error
            ) else mensagem
            showError(error)
        }
    }

    /**
     * Posts one task per purchase on each call. Each task adds the purchase to the adapter's
     * headers and stores it in children keyed by itself.
     */
    private fun refreshList() {
        // An empty list hides the list and shows the cl_without_history layout; the loop below
        // then posts nothing.
        if (purchases.isEmpty()) {
            listView.visibility = View.GONE
            val rlWithoutPurchase = requireView().findViewById<ConstraintLayout>(R.id.cl_without_history)
            rlWithoutPurchase.visibility = View.VISIBLE
        } else {
            val rlWithoutPurchase = requireView().findViewById<ConstraintLayout>(R.id.cl_without_history)
            rlWithoutPurchase.visibility = View.GONE
            listView.visibility = View.VISIBLE
        }
        for (purchase in purchases) {
            val newTask =
                HistoryItemTask(
                    this, purchase
                )
            // runOnUiThread runs the task at once when already on the UI thread and otherwise
            // queues it, so adapter changes and notifyDataSetChanged happen on the UI thread.
            requireActivity().runOnUiThread(newTask)
        }
    }

    override fun showError(error: ErrorMessage) {
        // Returns without doing anything when the fragment is detached, because the strings and
        // drawable need an activity.
        val activity = this.activity ?: return
        val targetFragment = Fragment()
        val icon = activity.getDrawable(R.drawable.ic_alert_message)
        val title = error.message.userTitle
        val message = error.message.userMessage
        val positive = activity.getString(R.string.ok)
        // The listener receives a new, empty Fragment as its target fragment, not this one.
        val listener = ReportDialogListener(error, targetFragment, activity)
        val buyTicket = a(activity)
        buyTicket.h(R.color.colorPrimary)
        buyTicket.a(R.color.greyish_brown)
        buyTicket.B = icon
        buyTicket.b_3 = title
        // The message is parsed as HTML, so markup in userMessage is rendered.
        buyTicket.k_2 = Html.fromHtml(message)
        buyTicket.l = positive
        buyTicket.e(R.color.colorPrimary)
        buyTicket.p = h.c(buyTicket.a_4, R.color.greyish_brown)
        buyTicket.S = true
        buyTicket.t = listener
        buyTicket.w_3 = false
        buyTicket.x_3 = false
        dialog = buyTicket
        // The object is kept in dialog even when the fragment is not added; g is only called while
        // isAdded is true.
        if (isAdded) dialog?.g()
    }

    /**
     * Reads the progress bar through rootView, so onCreateView must have run first.
     */
    override fun setLoading(loading: Boolean) {
        if (loading) {
            rootView.findViewById<ProgressBar>(R.id.progressBar).visibility =
                View.VISIBLE
        } else {
            rootView.findViewById<ProgressBar>(R.id.progressBar).visibility =
                View.GONE
        }
    }

    /**
     * The home item finishes the host activity, and each period item resends the request with its
     * own string.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> hostActivity.finish()
            R.id.dias_10 -> loadHistory("10")
            R.id.dias_30 -> loadHistory("30")
            R.id.dias_60 -> loadHistory("60")
            R.id.hora_24 -> loadHistory("1")
            R.id.todos_historico -> loadHistory("0")
            else -> {
            }
        }
        // Returns true for every item, including items that match no branch.
        return true
    }

    override fun showStatus(historyResponse: HistoryResponseHolder) {
        // As in showList, a null response or purchase list keeps the current purchases.
        historyResponse.response?.purchaseHistory?.let { purchases = it }
        // Runs even when the response carried no list, so the current purchases are posted to the
        // adapter again.
        refreshList()
    }

    override fun showResponse(stationHistoryResponse: StationHistory) {

    }

    /**
     * Same handling as showStatus, but for the station purchase response type.
     */
    override fun showList(response: StationPurchaseHistoryResponseHolder) {
        response.response?.purchaseHistory?.let { purchaseHistoryList ->
            this.purchases = purchaseHistoryList
        }
        refreshList()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
