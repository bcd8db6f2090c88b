/*
 * Shows the user's open rates in a list that reloads on every resume and on swipe-to-refresh.
 * onCreateView builds the dependency component and attaches the fragment to the presenter.
 * onViewCreated wires the buy button, the refresh gesture and the RecyclerView. loadRates sends
 * the user's credentials to the presenter only when a network is connected. Results come back
 * through the RateView callbacks: showOpenRates stores the response in preferences and switches
 * between the list and empty layouts, while every error ends in a non-cancelable dialog through
 * onDataLoaded.
 */
package app.openrate

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.api.model.OpenRatesResponseHolder
import app.api.model.RateResponseHolder
import app.contracts.AppComponent as DaggerAppComponent
import app.forms.AppConstants
import app.model.ErrorMessage
import app.model.OpenRate
import app.models.AppModule
import app.prefs.AppPreferences
import app.request.vehicle.DeviceParams
import app.ticket.adapter.RateAdapter
import app.ui.base.NavigationFragment
import x.a.a.g.a as DialogBuilder
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.buypass.ConfirmBuyActivity

class OpenRateFragment : NavigationFragment(), RateAdapter.OnRateClickListener, RateView, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Assigned from the built component in onCreateView; reading either earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appPreferenceHelper: AppPreferences
    lateinit var ratePresenter: RatePresenter
    lateinit var recyclerView: RecyclerView
    lateinit var adapter: RateAdapter
    /**
     * Id-to-view cache created lazily by findCachedView and cleared in onViewCleanup.
     */
    var viewCache: HashMap<Int, View?>? = null
    /**
     * List handed to the adapter; showOpenRates reads its size to choose between the list and
     * empty layouts.
     */
    var openRates = ArrayList<OpenRate>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_open_rate, container, false).apply {

            // A component is built each time the view is created, with the fragment's context as
            // the module input.
            DaggerAppComponent.builder()
                    .appModule(AppModule(this@OpenRateFragment.context))
                    .build().apply {
                        this@OpenRateFragment.appPreferenceHelper = this.appPreferenceHelper()
                        this@OpenRateFragment.ratePresenter = this.ratePresenter
                    }

            // The fragment must be attached before loadRates runs in onResume, because results are
            // delivered back through its RateView methods.
            with (ratePresenter) {
                attachView(this@OpenRateFragment)
                onError(requireContext())
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        view.apply {

            (findCachedView(R.id.bt_new_pass) as Button)
                    .apply { setOnClickListener { startActivity(Intent(requireContext(), ConfirmBuyActivity::class.java)) } }

            (findCachedView(R.id.swipeRefreshLayout) as SwipeRefreshLayout)
                    .apply { setOnRefreshListener(this@OpenRateFragment) }

            recyclerView = findViewById<RecyclerView>(R.id.pass_list_recyclerview)
                    .apply {
                        itemAnimator = DefaultItemAnimator()
                        setHasFixedSize(true)
                        layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
                    }

            // This fragment is passed as the adapter's click listener, so taps on a row arrive in
            // onRateClicked.
            adapter = RateAdapter(openRates, context, this@OpenRateFragment)
                    .apply { recyclerView.adapter = this }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the list is requested again each time the fragment comes back
        // to the foreground.
        loadRates()
    }

    fun loadRates() {

        appPreferenceHelper.let {

            // With no stored user, the global id falls back to an empty string instead of aborting
            // the request.
            val code = it.getUser()?.globalId ?: ""

            // The user token is used unless it is the empty string; for example, an empty user
            // token with a stored access token sends the access token.
            val userToken = if (it.getUserToken() != "") it.getUserToken() else it.getAccessToken()
            val params = with (DeviceParams(userToken = userToken, globalId = code)) { this }

            try {
                val connectivityManager = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo

                // Offline, the presenter is never called; a connection-alert ErrorMessage goes
                // straight to onDataLoaded, which opens the dialog.
                if (networkInfo != null && networkInfo.isConnected) {
                    ratePresenter.recover(params)
                } else {
                    with (context) {
                        requireContext().run {
                            ErrorMessage().apply {
                                message.userTitle = getString(R.string.alert)
                                message.userMessage = getString(R.string.message_internet_connection)
                                onDataLoaded(this)
                            }
                        }
                    }
                }
            } catch (err: Exception) {
                // Any exception from the connectivity check or the presenter call is logged and
                // shown as a generic internet error instead of propagating.
                Log.e("Plataforma", "Error: ", err)
                val error: ErrorMessage

                with (err) {
                    requireContext().run {
                        error = ErrorMessage().apply {
                            message.userTitle = getString(R.string.alert)
                            message.userMessage = getString(R.string.message_internet_error)
                        }
                    }
                    onDataLoaded(error)
                }
            }
        }
    }

    override fun showRates(response: RateResponseHolder) {
    }

    override fun showOpenRates(response: OpenRatesResponseHolder) {

        appPreferenceHelper.let {
            // The response is serialized to preferences under PREF_KEY_OPEN_RATE and then read
            // back, so the branch below depends on the stored copy parsing with a non-null
            // response.
            val editor = it.mPrefs.edit()
            editor.putString("PREF_KEY_OPEN_RATE", it.gson.toJson(response))
            editor.apply()

            val jsonConfig = it.mPrefs.getString("PREF_KEY_OPEN_RATE", "{}")
            val items = it.gson.fromJson(jsonConfig, OpenRatesResponseHolder::class.java)

            // When the parsed holder has a null response, nothing on screen changes.
            items.response?.run {
                adapter.rates.clear()
                adapter.notifyDataSetChanged()

                // A non-empty openRates shows the ticket layout and refills the adapter from it;
                // an empty one shows the no-ticket layout instead.
                if (openRates.size > 0) {
                    (findCachedView(R.id.cl_without_ticket) as ConstraintLayout).visibility = View.GONE
                    (findCachedView(R.id.cl_with_ticket) as ConstraintLayout).visibility = View.VISIBLE

                    val c = openRates
                    adapter.rates.clear()
                    adapter.rates.addAll(c)
                    adapter.notifyDataSetChanged()

                } else {
                    (findCachedView(R.id.cl_with_ticket) as ConstraintLayout).visibility = View.GONE
                    (findCachedView(R.id.cl_without_ticket) as ConstraintLayout).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Opens the purchase screen with the tapped rate as a Parcelable extra and the payment request
     * code under the rates-tab key.
     */
    override fun onRateClicked(position: Int, openRate: OpenRate) {

        val extras = Bundle()
        extras.putParcelable(AppConstants.OPEN_RATE_ACTION, openRate)
        extras.putInt(AppConstants.RATES_TAB, AppConstants.REQUEST_CODE_PAYMENT)

        launchImplicitActivity(ConfirmBuyActivity::class.java, extras)
    }

    override fun setEnabled(enable: Boolean) {

    }

    override fun setLoading(loading: Boolean) {
        // When the fragment is not added, the call does nothing and no view lookup happens.
        if(isAdded) {
            findCachedView(R.id.progressBar)?.visibility = if (loading) View.VISIBLE else View.GONE
        }
    }

    override fun showErrorDialog(error: ErrorMessage) {

        // Throws when the fragment has no activity, so an error reported after detachment fails
        // here instead of being dropped.
        val context = activity ?: throw IllegalArgumentException("The context cannot be null.")
        val icon = requireContext().getDrawable(R.drawable.ic_alert_message)

        val dialogTitle = error.message.userTitle
        val dialogMessage = error.message.userMessage

        val dialogBuilder = DialogBuilder(context)
        dialogBuilder.let {
            it.setTitleColor(R.color.colorPrimary)
            it.setTextColor(R.color.greyish_brown)
            it.icon = icon
            it.title = dialogTitle
            it.message = dialogMessage
            it.setButtonText(R.string.simple_dialog_text_button)
            it.setButtonColor(R.color.colorPrimary)
            // Neither the back button nor a tap outside the dialog closes it.
            it.isCancelable = false
            it.isCanceledOnTouchOutside = false
            it.show()
        }
    }

    override fun onDataLoaded(error: ErrorMessage) {
        // Every error, including the offline and exception cases from loadRates, is shown as a
        // dialog.
        showErrorDialog(error)
    }

    override fun onRefresh() {
        // The swipe spinner stops right after the request starts; ongoing loading is shown by
        // setLoading's progress bar instead.
        loadRates()
        (findCachedView(R.id.swipeRefreshLayout) as? SwipeRefreshLayout)?.isRefreshing = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    // Looks up views in the fragment's root view and caches them by id
    fun findCachedView(id: Int): View? {
        // The map is created on first use and lives until onViewCleanup clears it.
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var view: View? = viewCache!![id]
        if (view == null) {
            // Without a root view the lookup returns null and caches nothing.
            val rootView = this.view ?: return null
            view = rootView.findViewById(id)
            // A null result is stored too, but because null entries count as missing, that id is
            // searched again on the next call.
            viewCache!![id] = view
        }

        return view
    }

    override fun onViewCleanup() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the cache here stops views from the destroyed layout being returned after
        // onCreateView inflates a new one.
        onViewCleanup()
    }
}
