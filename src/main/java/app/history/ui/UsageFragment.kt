/*
 * Shows the user's ride usage history for a chosen period and lets them open one ride's details.
 * onCreateView takes the presenters and preferences from AppComponent and registers this fragment
 * with both presenters through onSuccess. loadHistory then builds an ImeiFilterRequest and sends
 * it to the history presenter. showStatus stores the response in preferences and the shared
 * VehicleViewModel, then fills the list or shows the empty-state layout. Options-menu items reload
 * with another period string, a string error starts a new session, and setSessionActive repeats
 * the last request.
 */
package app.history.ui

import android.annotation.SuppressLint
import android.content.Context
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
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.detailhistoric.DetailHistoricActivity
import br.com.renvavex.plataformamobc.ui.activities.history.HistoricoUtilizadosActivity
import br.com.renvavex.plataformamobc.ui.activities.main.MainActivity
import app.api.model.HistoryResponseHolder
import app.api.model.StationHistory
import app.api.model.StationPurchaseHistoryResponseHolder
import app.contracts.AppComponent
import app.devices.filter.ImeiFilterRequest
import app.forms.AppConstants
import app.forms.ReportDialogListener
import app.forms.VehicleViewModel
import app.maps.listener.ItemListener
import app.model.ErrorMessage
import app.model.Ride
import app.models.AppModule
import app.prefs.AppPreferences
import app.session.SessionPresenter
import app.session.SessionView
import app.ticket.adapter.UsageExtractAdapter
import app.ui.base.NavigationFragment
import app.ui.helpers.provideReportRepository
import app.ui.helpers.provideUserRepository
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.rxkotlin.toObservable

class UsageFragment : NavigationFragment(),SessionView, ItemListener<Ride>, HistoryResultView {

    lateinit var presenterSession: SessionPresenter
    lateinit var appPreferenceHelper : AppPreferences
    lateinit var presenter: HistoryView
    /**
     * Most recent request built by loadHistory, kept even when offline so setSessionActive can
     * resend it; null until the first load.
     */
    private var lastRequest: ImeiFilterRequest? = null
    /**
     * Rides from the latest showStatus; null when the response carries no usage history.
     */
    private var records: ArrayList<Ride>? = ArrayList()
    private var viewModel : VehicleViewModel? = null
    lateinit var adapter: UsageExtractAdapter
    private lateinit var rootView: View
    /**
     * Host activity, assigned in onCreateView only when it is a MainActivity or
     * HistoricoUtilizadosActivity; read by the home menu action.
     */
    private lateinit var main: Any

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.tab_history_main, menu)
    }

    /**
     * Builds the request from the stored IMEI, a token, the user's globalId (empty when no user is
     * stored) and the period string, e.g. "10" from the dias_10 item. It sends the request only
     * when a connected network is reported; otherwise an alert dialog reports the missing
     * connection.
     */
    private fun loadHistory(period: String) {
        val user = appPreferenceHelper.getUser()
        val globalId = user?.globalId ?: ""
        val imei = appPreferenceHelper.getImei()
        // The user token is used unless it equals an empty string, in which case the access token
        // is used.
        val imeiFilterRequest = ImeiFilterRequest(imei, if (appPreferenceHelper.getUserToken() == "") appPreferenceHelper.getAccessToken() else appPreferenceHelper.getUserToken(), globalId, period)
        lastRequest = imeiFilterRequest

        try {
            val connectivityManager = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            // A null activeNetworkInfo counts as disconnected.
            if (activeNetworkInfo?.isConnected == true) {
                presenter.requestStatus(lastRequest!!)
            } else {
                val error = ErrorMessage()
                error.message.userTitle = requireContext().getString(R.string.alert)
                error.message.userMessage = requireContext().getString(R.string.message_internet_connection)
                showError(error)
            }
        } catch (e: Exception) {
            // Any exception from the check or the request is logged and shown as the generic
            // internet-error dialog.
            Log.e("Plataforma", "Error: ", e)
            val message = ""
            val title = ""
            val error = ErrorMessage()
            error.message.userTitle = title.ifEmpty { requireContext().getString(R.string.alert) }
            error.message.userMessage = message.ifEmpty { requireContext().getString(R.string.message_internet_error) }
            showError(error)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val inflate = inflater.inflate(R.layout.fragment_tab_usage_extract, container, false)
        rootView = inflate

        // The presenters and preferences must be set before loadHistory runs below, because it
        // reads all of them.
        val appComponent = AppComponent.builder().appModule(AppModule(context)).build()
        presenterSession = appComponent.provideReportRepository()
        appPreferenceHelper = appComponent.preferences()
        presenter = appComponent.provideUserRepository()
        presenter = appComponent.historyPresenter()

        val activity = activity
        when {
            activity is MainActivity -> main = activity
            else -> if (activity is HistoricoUtilizadosActivity) {
                main = activity
            }
        }

        // Both presenters get this fragment and the context before the first request is sent.
        presenter.onSuccess(this)
        presenter.onError(requireContext())
        presenterSession.onSuccess(this)
        presenterSession.onError(requireContext())
        // The initial load uses the same period string as the dias_30 menu item.
        loadHistory("30")
        // Scoped to the host activity, so its other fragments share the historyState that
        // showStatus updates.
        viewModel = ViewModelProvider(requireActivity()).get(VehicleViewModel::class.java)

        return rootView
    }

    /**
     * Resends the last request with its period unchanged; does nothing before the first
     * loadHistory.
     */
    override fun setSessionActive(loadView: Boolean) {
        lastRequest?.let { request ->
            presenter.requestStatus(request)
        }
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        // The adapter starts with an empty list and is given this fragment, which implements
        // ItemListener<Ride>.
        adapter = UsageExtractAdapter(ArrayList(), view.context, this)
        recyclerView.adapter = adapter
    }

    override fun showStatus(historyResponse: HistoryResponseHolder) {
        records = historyResponse.response?.usageHistory
        // The whole response is saved to preferences and pushed to the shared view model before
        // the visibility changes.
        appPreferenceHelper.setHistory(historyResponse)
        viewModel?.historyState?.value = historyResponse

        // A null or empty list shows the empty-state layout instead. For 3 rides, each ride is
        // emitted in order to ElementAdder, then DonePrinter runs on completion.
        if (records != null && records!!.size > 0) {
            rootView.findViewById<ConstraintLayout>(R.id.cl_without_extract).visibility = View.GONE
            rootView.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            records?.let { nonNullRecords ->
                nonNullRecords.toObservable().subscribeBy(
                    onError = StackTracePrinter,
                    onComplete = DonePrinter,
                    onNext = ElementAdder(this)
                )
            }
        } else {
            rootView.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            rootView.findViewById<ConstraintLayout>(R.id.cl_without_extract).visibility = View.VISIBLE
        }
    }

    override fun showError(error: ErrorMessage) {
        // Returns without any dialog when the fragment has no activity.
        val activity = this.activity ?: return
        activity?.let { activityNotNull ->
            val icon = activityNotNull.getDrawable(R.drawable.ic_alert_message)
            val msg = error.message
            val title = msg.userTitle
            val body = msg.userMessage
            val negative = activityNotNull.getString(R.string.ok)
            // ReportDialogListener receives the original error along with the activity.
            val listener = ReportDialogListener(error, Fragment(), activityNotNull)
            // Alert dialog showing the error's title and message with a single button
            val dialog = x.a.a.g.a(activityNotNull)
            dialog.h(R.color.colorPrimary)
            dialog.a(R.color.greyish_brown)
            dialog.B = icon
            dialog.b = title
            // The user message is parsed as HTML, so markup in it is rendered rather than shown as
            // raw text.
            dialog.k = Html.fromHtml(body)
            dialog.l = negative
            dialog.e(R.color.colorPrimary)
            dialog.p = x.a.a.h.c(dialog.a, R.color.greyish_brown)
            dialog.S = true
            dialog.t = listener
            dialog.w = false
            dialog.x = false
            // The final call is skipped when the fragment is no longer added.
            if (isAdded) {
                dialog.g()
            }
        }
    }

    /**
     * The text is ignored and no dialog appears; recovery is left to the session presenter.
     */
    override fun showError(throwable: String) {
        // Start a new session with the stored IMEI
        presenterSession.startSession(appPreferenceHelper.getImei())
    }

    /**
     * The progress bar is always shown on request, but hiding it is skipped once the fragment is
     * no longer added.
     */
    override fun setLoading(loadView: Boolean) {
        if (loadView) {
            rootView.findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
        } else if (isAdded) {
            rootView.findViewById<View>(R.id.progressBar).visibility = View.GONE
        }
    }

    /**
     * The station history callbacks from HistoryResultView are left empty here.
     */
    override fun showList(stationHistoryResponse: StationPurchaseHistoryResponseHolder) {}

    override fun showResponse(response: StationHistory) {}

    /**
     * Passes the tapped Ride as a Parcelable under USAGE_HISTORY_KEY to DetailHistoricActivity.
     */
    override fun onItemClick(view: View, element: Ride) {
        val bundle = Bundle().apply {
            putParcelable(AppConstants.USAGE_HISTORY_KEY, element)
        }
        launchImplicitActivity(DetailHistoricActivity::class.java, bundle)
    }

    override fun onItemLongClick(view: View, element: Ride) {}

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                val activity = when (main) {
                    is MainActivity -> main as MainActivity
                    else -> main as HistoricoUtilizadosActivity
                }
                activity.finish()
            }
            R.id.hora_24 -> loadHistory("1")
            R.id.dias_10 -> loadHistory("10")
            R.id.dias_30 -> loadHistory("30")
            R.id.dias_60 -> loadHistory("60")
            R.id.todos_historico -> loadHistory("0")
        }
        return true
    }
}
