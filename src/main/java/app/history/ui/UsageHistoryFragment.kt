/*
 * Shows a user's ride usage history for a chosen period and opens a detail screen for any ride
 * tapped. loadHistory builds request parameters from stored preferences and hands them to the
 * presenter. The presenter answers through the HistoryResultView callbacks, which replace
 * historyList and call updateListVisibility. That method copies the list into the adapter or shows
 * the empty-state layout. Call order matters: onCreateView sets up the presenter and preferences,
 * onViewCreated creates the adapter, and onResume starts the first load, so callbacks can rely on
 * all three.
 */
package app.history.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.model.HistoryResponseHolder
import app.api.model.StationHistory
import app.api.model.StationPurchaseHistoryResponseHolder
import app.contracts.AppComponent
import app.devices.filter.ImeiGlobalParams
import app.forms.AppConstants
import app.forms.ReportDialogListener
import app.forms.VehicleViewModel
import app.maps.listener.ItemClickListener
import app.model.ErrorMessage
import app.model.Ride
import app.models.AppModule
import app.prefs.AppPreferences
import app.ticket.adapter.UsageHistoryAdapter
import app.ui.base.NavigationFragment
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.detailhistoric.DetailHistoricBikeActivity
import br.com.renvavex.plataformamobc.ui.activities.history.TabHistoryActivity
import x.a.a.h as DialogColors
import x.a.a.g.a as DialogBuilder

class UsageHistoryFragment : NavigationFragment(),
    ItemClickListener<Ride>, HistoryResultView {

    lateinit var rootView: View
    lateinit var main: TabHistoryActivity
    lateinit var presenter: HistoryPresenter
    var historyRequest: ImeiGlobalParams? = null
    private var viewModel: VehicleViewModel? = null
    /**
     * Last list received from the presenter. updateListVisibility treats null and empty alike and
     * shows the empty-state layout for both.
     */
    private var historyList: ArrayList<Ride>? = ArrayList()
    /**
     * Number of days as a string, sent in the request and to the detail screen. The first onResume
     * uses "30"; the menu sets "1", "10", "30", "60" or "0".
     */
    private var period: String = "30"

    private lateinit var appPreferenceHelper: AppPreferences
    private lateinit var adapter: UsageHistoryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.tab_history_menu, menu)
    }

    /**
     * Stores the period first so that later resumes and item clicks reuse it, then requests only
     * when a network is connected.
     */
    fun loadHistory(period: String) {
        this.period = period
        val user = appPreferenceHelper.user

        val token = appPreferenceHelper.userToken
        val globalId = user?.globalId ?: ""
        val imei = appPreferenceHelper.imei
        // The stored user token wins; the access token is used only when the user token equals the
        // empty string.
        val accessToken = if (token != "") token else {
            appPreferenceHelper.accessToken
        }

        val param = ImeiGlobalParams(imei, accessToken, globalId, period)
        // Assigned before the request, which is what the non-null assertion below depends on.
        historyRequest = param

        // Any exception from the connectivity lookup or the presenter call is logged and shown as
        // an internet-error dialog instead of propagating.
        try {
            val connectivityManager = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
                presenter.requestHistory(historyRequest!!)
            } else {
                // Offline path: no request is made, and a dialog with the connection message is
                // shown instead.
                val context = requireContext()
                val error = ErrorMessage()
                error.message.userTitle = context.getString(R.string.alert)
                error.message.userMessage = context.getString(R.string.message_internet_connection)
                showError(error)
            }
        } catch (e: Exception) {
            Log.e("Plataforma", "Error: ", e)
            val context = requireContext()
            val error = ErrorMessage()
            error.message.userTitle = context.getString(R.string.alert)
            error.message.userMessage = context.getString(R.string.message_internet_error)
            showError(error)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(
            R.layout.fragment_tab_usage_bike_station,
            container, false
        )

        // Throws ClassCastException if another activity hosts this fragment; main is needed for
        // setTitle and finish.
        main = activity as TabHistoryActivity
        // Must run here, before onResume, because it fills the lateinit preferences and presenter
        // that loadHistory uses.
        initComponents()

        return rootView
    }

    private fun initComponents() {
        // A new component is built every time the view is created, so each view gets its own
        // presenter and preferences helper.
        val appComponent = AppComponent.builder().appModule(
            AppModule(context)
        ).build()

        this.appPreferenceHelper = appComponent.appPreferences()
        this.presenter = appComponent.historyPresenter()
        // Attaching is what routes the presenter's showStatus, showResponse, showError and
        // setLoading calls back to this fragment.
        presenter.attachView(this)
        presenter.onError(requireActivity())
        // Scoped to the activity, so alarmState is shared with anything else that obtains
        // VehicleViewModel from the same activity.
        viewModel = ViewModelProvider(requireActivity())[VehicleViewModel::class.java]

        val screenLanguages = appPreferenceHelper.screenLanguages
        // When screen languages are missing or have no such entry, a null title is passed on.
        val element = screenLanguages?.firstOrNull { it.name == "BUTTON_USE_HISTORY" }
        main.setTitle(element?.title)
    }

    @SuppressLint("CheckResult")
    private fun updateListVisibility() {
        if (historyList.isNullOrEmpty()) {
            rootView.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            rootView.findViewById<ConstraintLayout>(R.id.cl_without_extract).visibility = View.VISIBLE
        } else {
            rootView.findViewById<ConstraintLayout>(R.id.cl_without_extract).visibility = View.GONE
            rootView.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE

            val list = historyList
            if (list != null) {
                // Clear then addAll replaces the adapter's contents with the current elements,
                // which needs the adapter from onViewCreated.
                adapter.items.clear()
                adapter.items.addAll(list)
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun showError(error: ErrorMessage) {
        // Returns silently once the fragment is detached from its activity.
        val activity = this.activity ?: return
        val listener = ReportDialogListener(error, Fragment(), activity)
        val drawable = activity.getDrawable(R.drawable.ic_alert_message)
        val title = error.message.userTitle
        val text = error.message.userMessage
        val btnText = activity.getString(R.string.ok)

        // Back and outside touches cannot dismiss the dialog; the user must press the button,
        // which is handled by the listener.
        DialogBuilder(activity)
            .setTitleColor(R.color.colorPrimary)
            .setBackgroundColor(R.color.greyish_brown)
            .setIcon(drawable)
            .setTitle(title)
            .setMessage(Html.fromHtml(text))
            .setPositiveText(btnText)
            .setPositiveColor(R.color.colorPrimary)
            .setButtonColor(DialogColors.resolveColor(activity, R.color.greyish_brown))
            .setCancelable(true)
            .setListener(listener)
            .setCancelableOnTouchOutside(false)
            .setCancelableOnBack(false).run {
                // Shown only while the fragment is added, so a late callback after removal shows
                // nothing.
                if (isAdded) {
                    show()
                }
            }
    }

    override fun showStatus(stationHistory: HistoryResponseHolder) {
        // Both the response and its usageHistory must be non-null; otherwise the assertions throw
        // before anything is stored.
        historyList = stationHistory.response!!.usageHistory!!
        // The whole response is also saved in preferences and pushed to the shared alarmState for
        // observers.
        appPreferenceHelper.history = stationHistory
        viewModel?.alarmState?.value = stationHistory

        updateListVisibility()
    }

    override fun showList(vehicleHistory: StationPurchaseHistoryResponseHolder) {}
    override fun showResponse(history: StationHistory) {
        val response = history.response
        // A null response keeps the previous list but still clears the footer text below.
        if (response != null) {
            historyList = response.usageHistory
        }
        updateListVisibility()

        val line = rootView.findViewById<TextView>(R.id.tv_trip_resume)
        line.text = response?.footer
    }

    override fun setLoading(isLoading: Boolean) {
        // Showing always happens, but hiding only happens while the fragment is added.
        if (isLoading) {
            rootView.findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
        } else if (isAdded) {
            rootView.findViewById<View>(R.id.progressBar).visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onItemClick(view: View, element: Ride) {
        // Sends the tapped ride and the current period, for example "10" after the 10-day menu
        // choice.
        val intent = Intent(activity, DetailHistoricBikeActivity::class.java)
        intent.putExtra(AppConstants.USAGE_HISTORY_KEY, element)
        intent.putExtra(AppConstants.DAYS_QUANTITY_KEY, period)

        startActivity(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem) : Boolean {
        // Each period entry reloads with its value, and home closes the host activity. True is
        // returned even for unmatched items.
        when (item.itemId) {
            R.id.hora_24 -> {
                this.period = "1"
                loadHistory("1")
            }
            R.id.dias_10 -> {
                this.period = "10"
                loadHistory("10")
            }
            R.id.dias_30 -> {
                this.period = "30"
                loadHistory("30")
            }
            R.id.dias_60 -> {
                this.period = "60"
                loadHistory("60")
            }
            R.id.todos_historico -> {
                this.period = "0"
                loadHistory("0")
            }
            android.R.id.home -> main.finish()
        }

        return true
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume with the last chosen period, so returning from the detail screen
        // requests the same range again.
        loadHistory (this.period)
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The recycler view starts with an empty adapter that is also kept in the fragment field,
        // so that updateListVisibility can fill it. The fragment is passed as the click listener,
        // which routes taps to onItemClick.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            itemAnimator = DefaultItemAnimator()
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(activity)

            adapter = UsageHistoryAdapter(ArrayList(), view.context, this@UsageHistoryFragment).also {
                this@UsageHistoryFragment.adapter = it
            }
        }
    }
}
