/*
 * Shows the user's favorite bike stations in a list and lets the user toggle a station's favorite
 * flag or open a station. onCreateView builds the dependency component and attaches the presenter,
 * which answers through the StationView callbacks below. onViewCreated then wires the adapter and
 * RecyclerView and observes the activity-scoped VehicleViewModel, whose station results are saved
 * to preferences and filtered down to favorites. A favorite toggle checks connectivity first, then
 * either asks the presenter to load favorites or shows an error dialog through onDataLoaded.
 */
package app.api.stations

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import app.api.model.StationResponseHolder
import app.contracts.AppComponent
import app.forms.ReportDialogListener
import app.forms.VehicleViewModel
import app.model.BikeStation
import app.model.ErrorMessage
import app.models.AppModule
import app.network.station.StationLikeParams
import app.prefs.AppPreferences
import app.session.SessionPresenter
import app.ui.adapters.StationListAdapter
import app.ui.base.NavigationFragment
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.PlataformaMobcApplication
import java.util.ArrayList
import x.a.a.h as DialogColors
import x.a.a.g.a as DialogBuilder

class BikeStationListFragment : NavigationFragment(), StationView {

    lateinit var viewRoot: View
    lateinit var bikeStationPresenter: StationPresenter
    lateinit var appPreferenceHelper: AppPreferences
    lateinit var bikeStationAdapter: StationListAdapter
    var viewModel: VehicleViewModel? = null
    var errorDialog: DialogBuilder? = null
    lateinit var presenterSession: SessionPresenter
    /**
     * Set to the stored user's globalId in onViewCreated and sent inside StationLikeParams; it
     * keeps its initial value when no user or globalId is stored.
     */
    var lastQuery = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        viewRoot = inflater.inflate(R.layout.fragment_tab_bike_station_list, container, false)
        val appComponent = AppComponent.builder()
                .appModule(AppModule(requireContext()))
                .build()
        bikeStationPresenter = appComponent.stationPresenter()
        appPreferenceHelper = appComponent.appPreferences()
        presenterSession = appComponent.providePresenterSession()

        // This second assignment replaces the presenter set above, so the
        // providerBikeStationPresenter instance is the one that gets this view attached.
        bikeStationPresenter = appComponent.providerBikeStationPresenter()
        bikeStationPresenter.attachView(this)
        bikeStationPresenter.onError(requireContext())
        // Scoped to the activity, so this fragment shares the same VehicleViewModel instance with
        // other fragments of that activity.
        viewModel = ViewModelProvider(requireActivity()).get(VehicleViewModel::class.java)

        return viewRoot
    }

    override fun showStations(response: StationResponseHolder) {
        appPreferenceHelper.saveStation(response)
        // Only stations whose flag is exactly true pass, so a null flag counts as not favorite;
        // for flags true, null and false the list gets one row.
        val arrayListStation = response.response?.stations?.filter { it.isFavoriteStation == true }
        // If the response or its station list is null, the adapter is not updated and keeps
        // showing its previous rows.
        if (arrayListStation != null) {
            bikeStationAdapter.updateList(ArrayList(arrayListStation))
        }
    }

    override fun showFavorites(response: StationResponseHolder) {
        appPreferenceHelper.saveStation(response)
        // Publishes the station data read back from preferences rather than the response itself,
        // so observers of alarmResult see what was just saved.
        this.viewModel?.alarmResult?.value = appPreferenceHelper.getStation()
    }

    override fun onError(error: ErrorMessage) {
    }

    override fun onDataLoaded(error: ErrorMessage) {
        // Returns without showing anything when the fragment is not attached to an activity.
        val activity = this.activity ?: return
        val activityNotNull = activity
        val activityReportListener = ReportDialogListener(error, Fragment(), activityNotNull)
        val iconDrawable = activityNotNull.getDrawable(R.drawable.ic_alert_message)

        errorDialog = DialogBuilder(activityNotNull).apply {
            headerColor = R.color.colorPrimary
            titleColor = R.color.greyish_brown
            icon = iconDrawable
            title = error.message.userTitle
            // The user message is parsed as HTML, so markup in it is rendered in the dialog.
            message = Html.fromHtml(error.message.userMessage)
            positiveButtonText = activityNotNull.getString(R.string.ok)
            buttonColor = R.color.colorPrimary
            buttonTextColor = DialogColors.getColor(this.context, R.color.greyish_brown)
            isCancelable = true
            cancelable = false
            canceledOnTouchOutside = false
            buttonListener = activityReportListener
        }

        // The dialog is always built, but it is shown only while the fragment is added.
        if (isAdded) {
            errorDialog?.show()
        }
    }

    override fun onPause() {
        super.onPause()
        presenterSession.detachView()
        bikeStationPresenter.detachView()
    }

    override fun setLoading(show: Boolean) {
        val layoutLoading = viewRoot.findViewById<View>(R.id.layout_loading)
        // INVISIBLE hides the loading layout but keeps its space in the layout.
        layoutLoading.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val userBD = appPreferenceHelper.getUser()
        userBD?.let { it.globalId?.let { id -> lastQuery = id } }
        var stations = ArrayList<BikeStation>()
        // The adapter starts empty and is filled later by showStations; the first lambda handles
        // favorite toggles and the second handles row clicks.
        bikeStationAdapter = StationListAdapter(requireContext(), stations,
                { favorite, station ->

                    val param = StationLikeParams(
                            appPreferenceHelper.getImei(),
                            appPreferenceHelper.getUserToken(),
                            lastQuery,
                            station.stationId.toString(),
                            PlataformaMobcApplication.defaultLocation?.latitude.toString(),
                            PlataformaMobcApplication.defaultLocation?.longitude.toString(),
                            favorite.toString()
                    )

                    try {
                        // Verifica se há conexão de rede antes de enviar o requerimento
                        val cm = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                        // A null active network counts as disconnected, since the comparison with
                        // true fails.
                        val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
                        val isConnected: Boolean = activeNetwork?.isConnected == true
                        if (!isConnected) {
                            val errorMessage = ErrorMessage()
                            errorMessage.message.userTitle = getString(R.string.alert)
                            errorMessage.message.userMessage = getString(R.string.message_internet_connection)
                            onDataLoaded(errorMessage)
                        } else {
                            bikeStationPresenter.loadFavorites(param)
                        }
                    }catch (e: Exception){
                        // Any exception from the connectivity check or the presenter call is
                        // logged and shown as an internet error dialog instead of propagating.
                        Log.e("Plataforma", "Error: ", e)
                        val errorMessage = ErrorMessage()
                        errorMessage.message.userTitle = getString(R.string.alert)
                        errorMessage.message.userMessage = getString(R.string.message_internet_error)
                        onDataLoaded(errorMessage)
                    }

                },
                { position, station ->
                    val activity = this.activity
                    // Row clicks reach the host only if the activity implements
                    // OnStationClickListener; otherwise they are ignored.
                    if (activity is BikeStationFragment.OnStationClickListener) {
                        activity.onStationClick(position, station)
                    }
                }
        )

        val clSearch = requireView().findViewById<ConstraintLayout>(R.id.cl_search)
        // The search bar in the shared layout is hidden for this list.
        clSearch.visibility = View.GONE

        val divider = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        requireView().findViewById<RecyclerView>(R.id.rv_list).addItemDecoration(divider)

        requireView().findViewById<RecyclerView>(R.id.rv_list).itemAnimator = DefaultItemAnimator()
        requireView().findViewById<RecyclerView>(R.id.rv_list).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = bikeStationAdapter
        val sharedViewModel = ViewModelProvider(requireActivity()).get(VehicleViewModel::class.java)

        // Tied to the view lifecycle, so updates stop once the view is destroyed; each result
        // hides the loading layout and goes through showStations, which saves it before filtering.
        sharedViewModel.alarmEvents.observe(viewLifecycleOwner, Observer { result ->
            setLoading(false)
            showStations(result)
        })

    }

}
