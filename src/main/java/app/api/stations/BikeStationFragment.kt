/*
 * Shows a searchable list of bike stations, loads them through a presenter and reports failures in
 * an alert dialog. onCreateView builds the dependency component, hands itself and its context to
 * the presenter, and fetches the activity-scoped VehicleViewModel. onViewCreated then builds the
 * list adapter and starts the first load. Results return through showStations or showFavorites,
 * which save the response in preferences, refresh the adapter and publish the saved value to the
 * view model. Each alarmResult emission from the view model triggers another load.
 */
package app.api.stations

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import app.api.model.StationResponseHolder
import app.contracts.AppComponent
import app.forms.ReportDialogListener
import app.forms.VehicleViewModel
import app.model.BikeStation
import app.model.ErrorMessage
import app.network.station.StationLikeParams
import app.network.station.StationLocationParams
import app.prefs.AppPreferences
import app.session.SessionPresenter
import app.ui.adapters.StationListAdapter
import app.ui.base.NavigationFragment
import x.a.a.g.a as DialogBuilder
import x.a.a.h as DialogColors
import app.models.AppModule
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.PlataformaMobcApplication

class BikeStationFragment : NavigationFragment(), StationView {

    /**
     * Assigned from the component in onCreateView, so it must not be touched before that runs.
     */
    private lateinit var bikeStationPresenter: StationPresenter
    private lateinit var appPreferenceHelper: AppPreferences
    private lateinit var presenterSession: SessionPresenter
    /**
     * Created in onViewCreated, which happens before the first load, so presenter callbacks can
     * update it.
     */
    private lateinit var bikeStationAdapter: StationListAdapter
    private lateinit var viewRoot: View
    /**
     * Holds the most recently built dialog; each onDataLoaded call replaces it.
     */
    private var errorDialog: DialogBuilder? = null
    /**
     * Holds the user's globalId when one is stored, otherwise stays empty, and is sent as the
     * third request field.
     */
    private var lastQuery = ""

    private var viewModel: VehicleViewModel? = null

    interface OnStationClickListener {
        fun onStationClick(stationId: Int, station: BikeStation)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    /**
     * Saves the response before touching the list, so the view model receives the stored value
     * even when the response carries no stations.
     */
    override fun showStations(response: StationResponseHolder) {
        appPreferenceHelper.station = response

        response.response?.stations?.let {
            bikeStationAdapter.updateList(it)
        }

        // Because the view model is scoped to the activity, anything else in that activity
        // observing alarmEvents sees this value.
        viewModel?.alarmEvents?.value = appPreferenceHelper.station
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewRoot = inflater.inflate(R.layout.fragment_tab_bike_station_list, container, false)

        // The presenter, preferences and session presenter are taken from the component before it
        // injects this fragment.
        AppComponent.builder()
            .appModule(AppModule(requireContext()))
            .build().apply {
                bikeStationPresenter = stationPresenter()
                appPreferenceHelper = preferenceHelper()
                presenterSession = reportRepository()
            }.also {
                it.inject(this)
            }

        // The presenter gets both the view and the context before onViewCreated starts any
        // request.
        bikeStationPresenter.attachView(this)
        bikeStationPresenter.onError(requireContext())

        viewModel = ViewModelProvider(requireActivity()).get(VehicleViewModel::class.java)

        return viewRoot
    }

    override fun onDataLoaded(error: ErrorMessage) {
        val context = requireActivity()

        val drawable = ContextCompat.getDrawable(context, R.drawable.ic_alert_message)

        val title = error.message.userTitle
        val message = error.message.userMessage

        val ok = context.getString(R.string.ok)

        // This listener is attached to the dialog as its button listener.
        val listener = ReportDialogListener(error, Fragment(), context)

        val alertDialog = DialogBuilder(context)
        alertDialog.titleColor = R.color.colorPrimary
        alertDialog.setTextColor(R.color.greyish_brown)
        alertDialog.icon = drawable
        alertDialog.title = title
        // The user message is parsed as HTML, so markup in it is rendered rather than shown as
        // text.
        alertDialog.message = Html.fromHtml(message)
        alertDialog.positiveText = ok
        alertDialog.buttonColor = R.color.colorPrimary

        alertDialog.buttonBackground = DialogColors.tint(
                alertDialog.colorStates,
                R.color.greyish_brown
        )

        alertDialog.isCancelable = true
        alertDialog.listener = listener
        alertDialog.isDismissible = false
        alertDialog.isCancelableOnTouchOutside = false

        errorDialog = alertDialog

        // The dialog is shown only while the fragment is attached to an activity, so a late error
        // after detaching is kept but not displayed.
        if (isAdded) {
            errorDialog?.show()
        }
    }

    override fun onError(error: ErrorMessage) {

    }

    /**
     * INVISIBLE keeps the loading layout's space in the layout, unlike GONE.
     */
    override fun setLoading(isLoading: Boolean) {
        if (isLoading) {
            viewRoot.findViewById<View>(R.id.layout_loading).visibility = View.VISIBLE
        } else {
            viewRoot.findViewById<View>(R.id.layout_loading).visibility = View.INVISIBLE
        }
    }

    override fun showFavorites(response: StationResponseHolder) {
        appPreferenceHelper.station = response

        response.response?.stations?.let {
            bikeStationAdapter.updateList(it)
        }

        viewModel?.alarmEvents?.value = appPreferenceHelper.station
    }

    /**
     * Both presenters are disposed whenever the fragment pauses.
     */
    override fun onPause() {
        super.onPause()
        presenterSession.dispose()
        bikeStationPresenter.dispose()
    }

    private fun loadStations() {

        // When defaultLocation is null, the string templates produce the text null for latitude
        // and longitude.
        val request = StationLocationParams(
            appPreferenceHelper.imei,
            appPreferenceHelper.userToken,
            lastQuery,
            "",
            "${PlataformaMobcApplication.defaultLocation?.latitude}",
            "${PlataformaMobcApplication.defaultLocation?.longitude}"
        )

        // Typing filters the adapter's current list locally and sends no new request.
        requireView().findViewById<TextView>(R.id.edt_search).addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(p0: Editable?) {}

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                bikeStationAdapter.filter.filter(p0.toString())
            }
        })

        try {
            // With no active network, or one that is not connected, the request is skipped and a
            // connection alert is shown through onDataLoaded.
            val cm = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = cm.activeNetworkInfo

            if (networkInfo == null || !networkInfo.isConnected) {
                val context = requireContext()
                ErrorMessage().apply {
                    message.userTitle = context.getString(R.string.alert)
                    message.userMessage = context.getString(R.string.message_internet_connection)
                }.also {
                    onDataLoaded(it)
                }
            } else {
                bikeStationPresenter.loadStations(request)
            }
        } catch (e: Exception) {
            // Any exception raised by the connectivity check or the presenter call is logged and
            // turned into an internet-error alert.
            Log.e("Plataforma", "Error: ", e)

            val context = requireContext()
            val title = ""
            val message = ""
            ErrorMessage().apply {
                this.message.userTitle =
                        if (title.isEmpty()) context.getString(R.string.alert)
                        else title
                this.message.userMessage = if (message.isEmpty()) context
                        .getString(R.string.message_internet_error) else message
            }.also {
                onDataLoaded(it)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs before the adapter is built, so every later request carries the stored globalId
        // when there is one.
        appPreferenceHelper.user?.globalId?.let {
            lastQuery = it
        }

        // The first callback sends a favorite request for the tapped station, with the same
        // connectivity checks and error alerts as loadStations. The second callback forwards taps
        // to the host activity only if it implements OnStationClickListener, otherwise nothing
        // happens; its first argument is passed as stationId.
        bikeStationAdapter = StationListAdapter(
                requireContext(),
                arrayListOf(),
                { favorite, station ->

                    val request = StationLikeParams(
                            appPreferenceHelper.imei,
                            appPreferenceHelper.userToken,
                            lastQuery,
                            "${station.stationId}",
                            "${PlataformaMobcApplication.defaultLocation?.latitude}",
                            "${PlataformaMobcApplication.defaultLocation?.longitude}",
                            "${favorite}"
                    )

                    try {
                        val cm = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                        val networkInfo = cm.activeNetworkInfo

                        if (networkInfo == null || !networkInfo.isConnected) {
                            val context = requireContext()
                            ErrorMessage()
                                    .apply {
                                        message.userTitle =
                                                context.getString(R.string.alert)
                                        message.userMessage = context.getString(
                                                R.string.message_internet_connection
                                        )
                                    }
                                    .also(this@BikeStationFragment::onDataLoaded)
                        } else {
                            // Its result returns through the presenter to showFavorites, which
                            // replaces the list with that response.
                            bikeStationPresenter.loadFavorites(request)
                        }
                    } catch (e: Exception) {
                        Log.e("Plataforma", "Error: ", e)

                        val context = requireContext()
                        ErrorMessage().also {
                            it.message.userTitle =
                                    context.getString(R.string.alert)
                            it.message.userMessage = context
                                    .getString(R.string.message_internet_error)
                        }.also(this@BikeStationFragment::onDataLoaded)
                    }
                },
                { position, station ->
                    (activity as? OnStationClickListener)?.onStationClick(position, station)
                }
        )

        requireView().findViewById<RecyclerView>(R.id.rv_list).itemAnimator =
                DefaultItemAnimator()

        with(requireView().findViewById<RecyclerView>(R.id.rv_list)) {
            setHasFixedSize(true)
            adapter = bikeStationAdapter
        }

        // The observer is tied to the view's lifecycle, so reloads stop once the view is
        // destroyed.
        ViewModelProvider(requireActivity()).get(VehicleViewModel::class.java)
            .alarmResult.observe(viewLifecycleOwner) {

                loadStations()
            }

        // The initial load happens after the adapter is attached, so the response has a list to
        // fill.
        loadStations()
    }
}
