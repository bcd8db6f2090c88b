/*
 * Runs the home map screen: presenters fetch vehicles, passes, the map plot and station status
 * from the gateway, the callbacks write the results to AppPreferences, and the map and card pager
 * are then redrawn from those stored values. onCreateView wires the presenters, pager and buttons,
 * getMapAsync later calls onMapReady, and drawOverlays and drawStations return early while
 * googleMap is null, which onViewCleanup sets again. onResume and each change to the shared view
 * model's vehicle list send a fresh gateway request, and showGarnoRo, showStations and onError
 * store the answers and redraw. Card buttons arrive in onResultReceived and lead to dialogs, other
 * activities or the give-back request, whose results come back through onActivityResult and
 * onSuccess. Small nested listener classes switch on an int type so one class serves several
 * buttons or layers.
 */
package app.map

import android.content.DialogInterface
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import androidx.viewpager.widget.ViewPager
import app.model.BikeStation
import app.model.ErrorMessage
import app.model.Ticket
import app.model.Vehicle
import app.parking.Utility
import app.parking.model.PointType
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.bike.BikeStationActivity
import br.com.renvavex.plataformamobc.ui.activities.buycredits.BuyCreditsActivity
import br.com.renvavex.plataformamobc.ui.activities.buypass.ConfirmBuyActivity
import br.com.renvavex.plataformamobc.ui.activities.status.StatusBlockActivity
import gateway.session.CallbackParams
import android.app.Activity
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import app.api.model.ActiveVehicleResponseHolder
import app.api.model.ReleaseResponseHolder
import app.api.model.StationResponseHolder
import app.api.model.TicketsVehiclesResponseHolder
import app.api.model.VehicleResponseHolder
import app.api.stations.BikeStationPresenterImpl
import app.api.stations.StationPresenter
import app.api.stations.StationRequestsImpl
import app.api.stations.StationView
import app.contracts.AppComponent
import app.forms.AppConstants
import app.forms.MapHelper
import app.forms.SharedViewModel
import app.garnoro.GarnoRoInteractor
import app.garnoro.GarnoRoPresenter
import app.garnoro.GarnoRoPresenterImpl
import app.garnoro.GarnoRoView
import app.maps.listener.CameraListener
import app.map.marker.createStationMarker
import app.models.AppModule
import app.network.qr.UsageParams
import app.network.station.StationLikeParams
import app.network.station.StationLocationParams
import app.parking.model.ParkingVehicle
import app.parking.model.TicketAction
import app.parking.model.TicketOperation
import app.parking.model.VehicleType
import app.prefs.AppPreferences
import app.request.RequestInteractor
import app.request.RequestInteractorImpl
import app.ui.adapters.TicketPagerAdapter
import app.ui.base.NavigationFragment
import app.ui.base.ResultCallback
import app.vehicle.api.JourneyDetailsQuery
import app.vehicle.api.JourneyQuery
import br.com.renvavex.mobfacil.BuildConfig
import br.com.renvavex.plataformamobc.ui.activities.qrcode.QrCodeActivity
import br.com.renvavex.plataformamobc.ui.fragments.ticket.TabTicketActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.TileOverlay
import com.google.gson.Gson
import com.google.maps.android.data.kml.KmlLayer
import gateway.session.SessionParams
import kotlin.jvm.internal.Ref

/**
 * The home map: the stored map data (plot layers, KML zones, heat map, bike stations and my position)
 * as markers on a GoogleMap, the card pager (vp_vehicle) with the user's vehicles, passes or stations,
 * and the map buttons. type (newInstance) picks cars or bikes.
 */
class MapFragment : NavigationFragment(), OnMapReadyCallback, MapUpdateListener, GarnoRoView, StationView,
    RequestInteractor.Callback, ResultCallback, CameraListener {

    /**
     * Set in onCreateView; the nested runnables and listeners reach the pager through it, so none
     * of them may run before that.
     */
    lateinit var viewRoot: View
    /**
     * Built in onCreateView; holds both the inputs (user, tokens, configuration) and the stored
     * gateway results that the drawing code reads.
     */
    lateinit var appPreferenceHelper: AppPreferences
    /** The stored map plot and configuration are read through this name too. */
    val preferences get() = appPreferenceHelper

    /** The card pager's adapter, which knows the page of each item. */
    lateinit var presenter: TicketPagerAdapter
    lateinit var mapPresenter: VehiclePresenter
    lateinit var presenterGarnoRo: GarnoRoPresenter
    private lateinit var stationPresenter: StationPresenter

    /**
     * Read from the arguments in onCreateView; BIKE switches to the bike KML, skips plot layer 2
     * and requests station status once the map is ready.
     */
    var type = ParkingVehicle.CAR
    var googleMap: GoogleMap? = null
    /**
     * Starts as the configured city centre and is the origin of gateway requests and routes; 0,0
     * is sent whenever it is null.
     */
    var currentPosition: LatLng? = null
    /**
     * Replaced by the configured mapZoom when that is set; onMapReady and the my position button
     * zoom to it.
     */
    var zoomLevel = 15f
    /** Set when the user drags the map, cleared by the "my position" button. */
    var isMapMoved = false
    /**
     * Kept across setItems calls so a reloaded list reopens the card at the same index.
     */
    var currentPage = 0
    /**
     * Empty when no user is stored; ConnectionDismissListener refreshes it from the stored user.
     */
    var globalId = ""
    /**
     * Request code of the station picker; onActivityResult selects the station it returns.
     */
    val bikeStationRequestCode = 122

    /**
     * Shown and hidden by setLoading and by the dialog buttons; null if the layout has no
     * progressBar view.
     */
    @JvmField var progressBar: ProgressBar? = null
    /** The bike whose give-back is being confirmed. */
    @JvmField var selectedVehicle: Vehicle? = null
    /** The vehicle or pass last picked in another screen (the shared view model). */
    var originStop: Vehicle? = null
    /**
     * Holds the Ticket last sent through the shared view model's loading state, set by
     * ObserverCallback type 1.
     */
    var infoWindowAdapter: Ticket? = null
    /** The selected station, the one selected before it, and the one whose status dialog is open. */
    var selectedStation: BikeStation? = null
    var pendingStation: BikeStation? = null
    /**
     * Set only in onMarkerClick when station cards are off; DialogClickListener type 1 refreshes
     * this station.
     */
    var selectedStation2: BikeStation? = null

    // The markers of each layer of the stored map plot: bikes, points of sale, stations, sensors,
    // agents and parking meters.
    val pendingReturns = ArrayList<Marker>()
    val busyStations = ArrayList<Marker>()
    val damagedStations = ArrayList<Marker>()
    val pendingReserves = ArrayList<Marker>()
    val availableStations = ArrayList<Marker>()
    val markers = ArrayList<Marker>()
    /** The bike station pins, in the order of the stored stations. */
    val filteredStations = ArrayList<Marker>()
    /** Picks the number a station pin shows (see MarkerRefresher). */
    var filterIconRes = R.drawable.map_icon_filter_bikes
    /** Whether the KML zones are shown. */
    var activeFilter = true
    /**
     * loadKmlLayer removes the previous layer before building a new one.
     */
    private var kmlLayer: KmlLayer? = null
    /**
     * drawOverlays removes this overlay before adding the next one.
     */
    private var heatmap: TileOverlay? = null
    /** The route line last drawn to a station. */
    private var routeLine: Polyline? = null
    /** The usage token of the journey last given back. */
    private var journeyToken = ""

    /** Station cards take the pager in the station flavors; elsewhere it shows vehicles and passes. */
    private val stationCards = BuildConfig.FLAVOR == "bicicletar" || BuildConfig.FLAVOR == "marica"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        viewRoot = inflater.inflate(R.layout.fragment_home_map, container, false)
        // Fragments created without newInstance have no argument and fall back to CAR.
        type = arguments?.getParcelable(AppConstants.VEHICLE_ENUM_KEY) ?: ParkingVehicle.CAR
        // A new component is built each time the view is created; only its AppPreferences is kept.
        appPreferenceHelper = AppComponent.builder().appModule(AppModule(requireContext())).build().appPreferences()
        globalId = appPreferenceHelper.getUser()?.globalId ?: ""
        progressBar = viewRoot.findViewById(R.id.progressBar)

        // Each presenter gets this fragment as its view and the context for errors before any
        // request is made; onViewCleanup resets all three.
        mapPresenter = VehiclePresenter(VehicleInteractor())
        mapPresenter.attachView(this)
        mapPresenter.onError(requireContext())
        presenterGarnoRo = GarnoRoPresenterImpl(GarnoRoInteractor())
        presenterGarnoRo.attachView(this)
        presenterGarnoRo.onError(requireContext())
        stationPresenter = BikeStationPresenterImpl(StationRequestsImpl())
        stationPresenter.attachView(this)
        stationPresenter.onError(requireContext())

        presenter = TicketPagerAdapter(requireActivity(), this, appPreferenceHelper, this)
        val pager = viewRoot.findViewById<ViewPager>(R.id.vp_vehicle)
        pager.adapter = presenter
        // Tracks the visible page so onItemsLoaded can restore it after the items change.
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                currentPage = position
            }
        })

        // One listener class serves all five buttons; the int picks the action in
        // TravelModeClickListener: 0 navigation, 1 walking route, 2 station picker, 3 buy credits,
        // 4 my position.
        viewRoot.findViewById<View>(R.id.btn_walk_directions).setOnClickListener(TravelModeClickListener(0, this))
        viewRoot.findViewById<View>(R.id.btn_walk_route).setOnClickListener(TravelModeClickListener(1, this))
        viewRoot.findViewById<View>(R.id.btn_find_station).setOnClickListener(TravelModeClickListener(2, this))
        viewRoot.findViewById<View>(R.id.btn_buy_credits).setOnClickListener(TravelModeClickListener(3, this))
        viewRoot.findViewById<View>(R.id.btn_my_position).setOnClickListener(TravelModeClickListener(4, this))

        // Until a location is known, my position is the city the configuration names.
        val configuration = appPreferenceHelper.getConfiguration()
        // Missing coordinates become 0.0, so a configuration without them centres the map on 0,0.
        currentPosition = LatLng(configuration.latitude ?: 0.0, configuration.longitude ?: 0.0)
        zoomLevel = configuration.mapZoom ?: zoomLevel
        return viewRoot
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so the view model is shared with the activity's other fragments
        // and outlives this view.
        val viewModel = ViewModelProvider(requireActivity()).get(SharedViewModel::class.java)
        // LiveData hands an observer any value already set once the view starts, so both callbacks
        // can run right away; type 0 reloads on each vehicle list change, type 1 moves the pager
        // to the item sent.
        viewModel.vehicleList.observe(viewLifecycleOwner, ObserverCallback<VehicleResponseHolder>(0, this))
        viewModel.loadingState.observe(viewLifecycleOwner, ObserverCallback<Vehicle>(1, this))
        (childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(this)
        // Cards are built from stored data at once, before the map is ready or the gateway has
        // answered.
        loadVehicles()
    }

    override fun onResume() {
        super.onResume()
        // Every resume asks the gateway again, so coming back from another screen refreshes
        // vehicles, passes and map data.
        loadVehicles2()
    }

    override fun onViewCleanup() {
        mapPresenter.reset()
        presenterGarnoRo.reset()
        stationPresenter.reset()
        // With the map cleared, drawOverlays, drawStations and layer runnables 0 to 5 skip drawing
        // when a response arrives after the view is gone.
        googleMap = null
    }

    override fun onMapReady(map: GoogleMap) {
        googleMap = map
        map.setOnMarkerClickListener { marker -> onMarkerClick(marker) }
        // Only gestures set isMapMoved; camera moves made by this code (station selection, routes,
        // my position) leave it as it is.
        map.setOnCameraMoveStartedListener { reason ->
            if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) isMapMoved = true
        }
        currentPosition?.let {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(it, zoomLevel))
            MapOverlayHelper.showCurrentPosition(map, it, zoomLevel)
        }
        // Data stored by earlier requests is drawn at once; showGarnoRo and showStations redraw
        // when fresh data arrives.
        drawOverlays()
        // Only the bike map asks for station status here; other maps draw whatever stations are
        // already stored.
        if (type == ParkingVehicle.BIKE) requestStationPrediction("")
    }

    /** Draws the stored map data: the plot layers, the KML zones, the heat map and the station pins. */
    private fun drawOverlays() {
        // Nothing is drawn before onMapReady or after onViewCleanup. Layers 0 to 6 are posted to
        // the view's queue, so plot markers and the KML layer are added after this call returns,
        // while the heat map and pins below are drawn at once.
        val map = googleMap ?: return
        // In the bike map the stations are the station pins, with their bike and dock counts.
        for (layer in 0..6) if (!(layer == 2 && type == ParkingVehicle.BIKE)) viewRoot.post(OverlayRunnable(layer, this))
        // The old heat map is removed first so repeated calls replace it.
        heatmap?.remove()
        heatmap = MapOverlayHelper.addHeatmap(requireContext(), map, appPreferenceHelper.getHeatMap())
        drawStations()
    }

    private fun drawStations() {
        val map = googleMap ?: return
        // All pins are removed and rebuilt on each call, so a change of selection or label needs
        // this full redraw.
        MapOverlayHelper.removeMarkers(filteredStations)
        filteredStations.clear()
        // Reads the stored list, which showStations keeps merged; an empty list leaves the map
        // without pins.
        for (station in appPreferenceHelper.stations.response.stations) {
            // map_icon_filter_bikes shows availableSpot, map_icon_filter_vacancies shows
            // bikeQuantity, and any other value shows the station id.
            val label = when (filterIconRes) {
                R.drawable.map_icon_filter_bikes -> station.availableSpot
                R.drawable.map_icon_filter_vacancies -> station.bikeQuantity
                else -> station.stationId
            }.toString()
            // The last argument marks the pin of the selected station, compared by stationId.
            val icon = createStationMarker(requireContext(), station, label, station.stationId == selectedStation?.stationId)
            // A missing latitude or longitude becomes 0.0.
            map.addMarker(MarkerOptions().position(LatLng(station.latitude ?: 0.0, station.longitude ?: 0.0))
                .title(station.name).icon(BitmapDescriptorFactory.fromBitmap(icon)))?.let {
                // The tag lets onMarkerClick tell station pins from plot markers and get the
                // station back.
                it.tag = station
                filteredStations.add(it)
            }
        }
    }

    /** A station pin selects its station; other markers keep the map's own behaviour. */
    private fun onMarkerClick(marker: Marker): Boolean {
        val station = marker.tag as? BikeStation ?: return false
        selectStation(station)
        // Without station cards the pager can't show the station, so a dialog shows its counts;
        // its update button refreshes this one station by id.
        if (!stationCards) {
            selectedStation2 = station
            AlertDialog.Builder(requireContext())
                .setTitle(station.name)
                .setMessage(getString(R.string.map_station_status, station.bikeQuantity, station.availableSpot))
                .setPositiveButton(R.string.map_update_station, DialogClickListener(1, this))
                .setNegativeButton(R.string.ok, DismissClickListener)
                .show()
        }
        // Consuming the click keeps the map from running its default marker handling for station
        // pins.
        return true
    }

    fun selectStation(station: BikeStation) {
        // The previous selection is kept before it is replaced.
        pendingStation = selectedStation
        selectedStation = station
        // Only the camera target changes; the zoom stays as it is.
        googleMap?.animateCamera(CameraUpdateFactory.newLatLng(LatLng(station.latitude ?: 0.0, station.longitude ?: 0.0)))
        // Posted, like the pager move below, so both run after this call returns on the UI thread.
        viewRoot.post(MarkerRefresher(this))
        // In station-card flavors the pager moves to the card with the same stationId in the
        // stored list.
        if (stationCards) viewRoot.post(SelectVehicleRunnable(appPreferenceHelper.stations.response.stations, station, this))
    }

    fun loadKmlLayer(show: Boolean) {
        // The old layer comes off first, so show=false just hides the zones and repeated calls
        // don't stack layers.
        kmlLayer?.removeLayerFromMap()
        kmlLayer = null
        // The bike map uses the bike KML, every other type the parking KML.
        val kml = (if (type == ParkingVehicle.BIKE) appPreferenceHelper.getKmlBike() else appPreferenceHelper.getKmlParking()).kml
        // A null or empty KML adds no layer.
        if (show && !kml.isNullOrEmpty()) {
            kmlLayer = KmlLayer(googleMap, kml.byteInputStream(), requireContext())
            kmlLayer?.addLayerToMap()
        }
    }

    /** The cards from the stored vehicles and passes. */
    fun loadVehicles() {
        // VehicleType.valueOf needs an entry named like the current ParkingVehicle, or it throws
        // IllegalArgumentException.
        mapPresenter.showMarkers(VehicleType.valueOf(type.name), appPreferenceHelper.getTickets(), appPreferenceHelper)
    }

    /** As the app's other screens send it: the user token, or the access token of a login not kept. */
    private val userToken: String
        get() = appPreferenceHelper.getUserToken().ifEmpty { appPreferenceHelper.getAccessToken() }

    /** Asks the gateway for the active vehicles, passes and map (ws13) and the user's vehicles (ws14). */
    fun loadVehicles2() {
        // Without a position, 0,0 is sent as the location; a missing IMEI is sent as an empty
        // string.
        val position = currentPosition ?: LatLng(0.0, 0.0)
        presenterGarnoRo.requestGarnoRoWithVehicle(SessionParams(appPreferenceHelper.getImei() ?: "", userToken,
            globalId, position.latitude.toString(), position.longitude.toString()))
        mapPresenter.showPlaces(JourneyQuery(journeyParams("")))
    }

    /**
     * The same three keys serve the journey query with an empty token and, in onSuccess, the
     * details query with the token of the journey just ended.
     */
    private fun journeyParams(token: String) =
        mapOf("jorneyToken" to token, "userToken" to userToken, "globalid" to globalId)

    /** The current status of one station, or of all of them for an empty id (ws28). */
    fun requestStationPrediction(stationId: String) {
        // The id is sent as given: "" for every station, or one stationId as text.
        val position = currentPosition ?: LatLng(0.0, 0.0)
        stationPresenter.refreshStations(StationLocationParams(appPreferenceHelper.getImei() ?: "", userToken,
            globalId, stationId, position.latitude.toString(), position.longitude.toString()))
    }

    /**
     * Null when no station is selected, which requestDirections and requestRoute answer with a
     * toast.
     */
    private fun destination(): LatLng? = selectedStation?.let { LatLng(it.latitude ?: 0.0, it.longitude ?: 0.0) }

    /** Opens the maps app's navigation to the selected station in the given mode. */
    fun requestDirections(travelMode: String) {
        // showToast returns Unit, so this return leaves the method right after the toast.
        val to = destination() ?: return showToast(getString(R.string.map_select_station))
        // Example: a station at -22.9,-43.1 and mode w build
        // google.navigation:q=-22.9,-43.1&mode=w.
        val intent = Intent(Intent.ACTION_VIEW, android.net.Uri.parse("google.navigation:q=${to.latitude},${to.longitude}&mode=$travelMode"))
        // Limited to the maps app package, so no app chooser is shown.
        intent.setPackage("com.google.android.apps.maps")
        startActivity(intent)
    }

    /** Draws the route from my position to the selected station (MapHelper answers onBoundsChanged). */
    fun requestRoute(travelMode: x.c.a.a.a_2) {
        val to = destination() ?: return showToast(getString(R.string.map_select_station))
        // Waypoints run from my position to the station; without a position both ends are the
        // station.
        x.c.a.Routing.Builder()
            .travelMode(travelMode)
            .withListener(MapHelper(requireContext(), this))
            .waypoints(currentPosition ?: to, to)
            .build()
            .execute()
    }

    /**
     * Only one route is kept: the previous line is removed before the new one is added, then the
     * camera fits the route's bounds with 100 pixels of padding.
     */
    override fun onBoundsChanged(reason: PolylineOptions, latLngBounds: LatLngBounds) {
        setLoading(false)
        routeLine?.remove()
        routeLine = googleMap?.addPolyline(reason)
        googleMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 100))
    }

    /**
     * The progress bar also marks camera movement: shown when the camera starts moving, hidden
     * when it stops.
     */
    override fun onCameraStopped() = setLoading(false)

    override fun onCameraMoved() = setLoading(true)

    /**
     * In station-card flavors the bike list is dropped because showStations fills the pager with
     * stations.
     */
    override fun onItemsLoaded(vehicles: ArrayList<Vehicle>, type: VehicleType?) {
        if (stationCards && type == VehicleType.BIKE) return
        val items = ArrayList<Any>()
        for (vehicle in vehicles) {
            // The bike list's placeholder stands for the passes: none yet (buy one) or the ones held.
            // A pass in use is shown by its bike's card.
            when {
                // Branch order matters: a placeholder that is both ticket and registered expands
                // to the passes. Example: bikes [placeholder with ticket, bike X not registered]
                // and passes [P1 used, P2 unused] give the cards [P2, bike X].
                type == VehicleType.BIKE && vehicle.ticket == true -> items.addAll(appPreferenceHelper.getTickets().filter { !it.used })
                type == VehicleType.BIKE && vehicle.registered -> items.add(Ticket(ticketType = "default"))
                else -> items.add(vehicle)
            }
        }
        presenter.setItems(items)
        // Reapplies the saved page so a refresh keeps the user on the same card index.
        viewRoot.findViewById<ViewPager>(R.id.vp_vehicle).currentItem = currentPage
    }

    /**
     * Example: response [car A, bike B1] and stored [car C, bike B2] store [car A, bike B2]; the
     * response's bikes are dropped and the stored ones kept.
     */
    override fun onError(response: VehicleResponseHolder) {
        // The user's vehicles (ws14, ws15); the bikes in use are kept as stored.
        appPreferenceHelper.setVehicles(ArrayList(response.response.vehicles.filter { it.type != "B" } +
            appPreferenceHelper.getVehicleList().filter { it.type == "B" }))
        // Cards are rebuilt from the list just stored.
        loadVehicles()
    }

    override fun showGarnoRo(data: ActiveVehicleResponseHolder) {
        val response = data.response
        val gson = Gson()
        // The bikes in use take the place of the stored bikes; the other vehicles take their usage.
        val bikes = response.bikes.map { gson.fromJson(gson.toJsonTree(it), Vehicle::class.java) }
        // Stored non-bike vehicles keep their order and each takes the response entry with the
        // same licensePlate. Example: stored [A, C] and response [A'] give [A', C]; response
        // vehicles with no stored match are not added.
        val others = appPreferenceHelper.getVehicleList().filter { it.type != "B" }
            .map { v -> response.vehicles.firstOrNull { it.licensePlate == v.licensePlate } ?: v }
        appPreferenceHelper.setVehicles(ArrayList(others + bikes))
        appPreferenceHelper.setTickets(response.tickets)
        appPreferenceHelper.setMapPlot(response.map)
        appPreferenceHelper.setHeatMap(response.heatMap)
        // Cards and overlays are redrawn from what was just stored.
        loadVehicles()
        drawOverlays()
    }

    override fun showStations(response: StationResponseHolder) {
        // A single station's status replaces its entry in the stored list.
        val stored = appPreferenceHelper.stations
        // Keyed by stationId in first-seen order: stored [1:A, 2:B] plus response [2:B', 3:C] give
        // [1:A, 2:B', 3:C]; a later entry replaces an earlier one in its slot, and all stations
        // with a null id collapse into one.
        val byId = LinkedHashMap<Int?, BikeStation>()
        (stored.response.stations + response.response.stations).forEach { byId[it.stationId] = it }
        stored.response.stations = ArrayList(byId.values)
        appPreferenceHelper.setStations(stored)
        // Station flavors show every stored station as a card, not only the ones in this response.
        if (stationCards) presenter.setItems(ArrayList(stored.response.stations))
        drawStations()
    }

    /**
     * A favourite change answers with stations too, merged the same way.
     */
    override fun showFavorites(response: StationResponseHolder) = showStations(response)

    override fun setLoading(visibility: Boolean) {
        progressBar?.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    /** An error or message from the gateway; closing it sends its callback token (ws44). */
    override fun onDataLoaded(data: ErrorMessage) {
        // Hides any progress from a pending request before the dialog opens.
        setLoading(false)
        // The user message is rendered as HTML; the dismiss listener runs however the dialog
        // closes, the OK button included.
        AlertDialog.Builder(requireContext())
            .setTitle(data.message.userTitle)
            .setMessage(Html.fromHtml(data.message.userMessage))
            .setPositiveButton(R.string.ok, DialogClickListener(0, this))
            .setOnDismissListener(ConnectionDismissListener(data, this))
            .show()
    }

    /**
     * Gateway errors get the same dialog and callback handling.
     */
    override fun onError(t: ErrorMessage) = onDataLoaded(t)

    /** The bike was given back (ws26): the message, then the journey's vehicles (ws15) and the rest. */
    override fun onSuccess(o: ReleaseResponseHolder) {
        setLoading(false)
        AlertDialog.Builder(requireContext())
            .setTitle(o.response.error?.message?.userTitle)
            .setMessage(Html.fromHtml(o.response.error?.message?.userMessage))
            .setPositiveButton(R.string.ok, HideProgressClickListener(progressBar))
            .show()
        // journeyToken was set by sendFinishJourneyRequest before the request, so this query names
        // the journey just ended.
        mapPresenter.showRoutes(JourneyDetailsQuery(journeyParams(journeyToken)))
        loadVehicles2()
    }

    /**
     * Only triggers a fresh gateway request; the holder itself is not read.
     */
    override fun onResponse(t: TicketsVehiclesResponseHolder) = loadVehicles2()

    /** A card button: the operation on the card's item. */
    override fun onResultReceived(data: Any?, operation: TicketOperation?) {
        when (operation) {
            TicketOperation.FINISH -> {
                // Kept in a field so it stays reachable while the dialog is open; the yes and no
                // buttons are told apart by 0 and 1.
                selectedVehicle = data as Vehicle
                AlertDialog.Builder(requireContext())
                    .setTitle(R.string.atencao)
                    .setMessage(R.string.map_give_back)
                    .setPositiveButton(R.string.yes, unnamed.ProgressDismissClickListener(0, this, null, null, null))
                    .setNegativeButton(R.string.no, unnamed.ProgressDismissClickListener(1, this, null, null, null))
                    .show()
            }
            // For a Ticket, its ticketId as text goes under the bike MAC extra; the result returns
            // to onActivityResult under UNLOCK_REQUEST_CODE.
            TicketOperation.UNLOCK -> launchImplicitActivityForResult(QrCodeActivity::class.java, AppConstants.UNLOCK_REQUEST_CODE,
                Bundle().apply { putString(AppConstants.EXTRA_BIKE_MAC, (data as Ticket).ticketId.toString()) })
            TicketOperation.UNLOCK_BLUETOOTH, TicketOperation.UNLOCK_OUTSIDE -> launchImplicitActivityForResult(QrCodeActivity::class.java, AppConstants.UNLOCK_REQUEST_CODE,
                Bundle().apply { putString(AppConstants.EXTRA_BIKE_MAC, (data as Vehicle).mac) })
            // Only the flag is sent, with no vehicle or ticket.
            TicketOperation.SINGLE_PASS -> launchImplicitActivityForResult(QrCodeActivity::class.java, AppConstants.UNLOCK_REQUEST_CODE,
                Bundle().apply { putBoolean(AppConstants.EXTRA_IS_AVULSO, true) })
            // The buy button is DialogClickListener type 2, which picks the purchase screen from
            // the configuration.
            TicketOperation.BUY_PASS -> AlertDialog.Builder(requireContext())
                .setTitle(R.string.buy_signature_title)
                .setMessage((data as Ticket).popupDescription)
                .setPositiveButton(R.string.buy_assinature, DialogClickListener(2, this))
                .setNegativeButton(R.string.cancel, DismissClickListener)
                .show()
            TicketOperation.ATIVAR, TicketOperation.RENOVAR -> {
                // Activation or renewal of the vehicle's parking, confirmed in the rate screen.
                val actions = arrayListOf(TicketAction.ATIVAR, TicketAction.RENOVAR)
                // indexOf takes the first match, so ATIVAR preselects choice 0 and RENOVAR choice
                // 1 when their codes differ.
                val codes = arrayListOf(TicketOperation.ATIVAR.code, TicketOperation.RENOVAR.code)
                // The IntRef boxes let the choice listener and the OK listener share the same
                // mutable index and code after this method returns.
                val index = Ref.IntRef().apply { element = codes.indexOf(operation.code) }
                val code = Ref.IntRef().apply { element = operation.code }
                // The card's item must be a Vehicle here; it travels in the extras under
                // VEHICLE_KEY.
                val extras = Bundle().apply { putParcelable(AppConstants.VEHICLE_KEY, data as Vehicle) }
                AlertDialog.Builder(requireContext())
                    .setTitle(R.string.map_parking)
                    .setSingleChoiceItems(arrayOf(getString(R.string.confirm_activate), getString(R.string.map_renew)), index.element,
                        EnumChoiceListener(code, codes, index))
                    .setPositiveButton(R.string.ok, BuyZaeClickListener(this, index, extras, code, actions))
                    .setNegativeButton(R.string.cancel, DismissClickListener)
                    .show()
            }
            // A station card tap selects the station as a pin tap does, without the status dialog.
            TicketOperation.LIST_STATION_BIKE -> selectStation(data as BikeStation)
            TicketOperation.RETIRAR_STATION_BIKE, TicketOperation.RESERVAR_STATION_BIKE -> launchActivity(TabTicketActivity::class.java)
            else -> {}
        }
    }

    /** A station card's favourite mark (ws41). */
    override fun onStateChanged(result: Boolean, bikeStation: BikeStation?) {
        // A null station is sent with the id text "null"; the favourite state goes as "true" or
        // "false".
        val position = currentPosition ?: LatLng(0.0, 0.0)
        stationPresenter.loadFavorites(StationLikeParams(appPreferenceHelper.getImei() ?: "", userToken,
            globalId, bikeStation?.stationId.toString(), position.latitude.toString(), position.longitude.toString(), result.toString()))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            // The picker returns its station under the "station" extra; without it nothing
            // changes.
            bikeStationRequestCode -> data?.getParcelableExtra<BikeStation>("station")?.let { selectStation(it) }
            AppConstants.UNLOCK_REQUEST_CODE -> {
                data?.getStringExtra(AppConstants.EXTRA_UNLOCK_MESSAGE)?.let { showToast(it) }
                // Stored cards are shown at once, then the gateway is asked for the state after
                // the unlock.
                loadVehicles()
                loadVehicles2()
            }
        }
    }

    companion object {
        /**
         * The type travels as a parcelable argument, which the fragment keeps across re-creation;
         * onCreateView reads it back.
         */
        fun newInstance(type: ParkingVehicle) = MapFragment().apply {
            arguments = Bundle().apply { putParcelable(AppConstants.VEHICLE_ENUM_KEY, type) }
        }

        /** Gives back the bike of vehicle, ending its journey (ws26). */
        @JvmStatic
        fun sendFinishJourneyRequest(fragment: MapFragment, vehicle: Vehicle, showLoading: Boolean) {
            // JvmStatic lets Java callers call this on the class. showLoading decides whether the
            // bar shows during the request; onSuccess hides it.
            fragment.setLoading(showLoading)
            // Stored before the request so onSuccess can query this journey; a missing usage or
            // token becomes the text "null".
            fragment.journeyToken = vehicle.usage?.usageToken.toString()
            val prefs = fragment.appPreferenceHelper
            // The fragment is passed as the request's callback.
            RequestInteractorImpl().submitPrimary(fragment.requireContext(),
                UsageParams(prefs.getImei() ?: "", fragment.userToken, fragment.journeyToken, fragment.globalId), fragment)
        }
    }

    /**
     * One observer class for both LiveData streams: type 0 for the vehicle list, type 1 for the
     * selected item; any other type throws.
     */
    class ObserverCallback<T>(val type: Int, val owner: MapFragment) : androidx.lifecycle.Observer<Any> {

        override fun onChanged(t: Any?) {
            when (type) {
                0 -> {
                    owner.loadVehicles()
                    owner.loadVehicles2()
                }
                1 -> {
                    // A Vehicle goes to originStop; anything else is cast to Ticket and kept in
                    // infoWindowAdapter.
                    if (t is Vehicle) {
                        owner.originStop = t
                    } else {
                        owner.infoWindowAdapter = t as Ticket
                    }

                    // When the adapter can't place the item, the pager stays where it was.
                    val position = try {
                        owner.presenter.positionOf(t)
                    } catch (e: Exception) {
                        return
                    }
                    // Each step returns on failure, so currentPage changes only after the pager
                    // has moved.
                    try {
                        owner.viewRoot.findViewById<ViewPager>(R.id.vp_vehicle).currentItem = position
                    } catch (e: Exception) {
                        return
                    }
                    try {
                        owner.currentPage = position
                    } catch (e: Exception) {
                    }
                }
                else -> throw NullPointerException()
            }
        }
    }

    /**
     * Moves the station pager to the card whose stationId matches; this relies on reqList having
     * the pager's item order, as showStations sets it.
     */
    class SelectVehicleRunnable(val reqList: ArrayList<BikeStation>, val station: BikeStation, val owner: MapFragment) : Runnable {

        override fun run() {
            Log.d("Handler", "Running Handler")
            // Stays -1 when no station matches, and that value reaches the pager as is.
            var position: Int = -1
            val iterator = reqList.iterator()
            var index = 0
            while (iterator.hasNext()) {
                val item = iterator.next()
                if (item.stationId == station.stationId) {
                    position = index
                    break
                }
                index++
            }
            
            owner.viewRoot.findViewById<ViewPager>(R.id.vp_vehicle).currentItem = position
        }
    }

    class TravelModeClickListener(val type: Int, val owner: MapFragment) : View.OnClickListener {

        override fun onClick(view: View?) {

            when (type) {
                0 -> owner.requestDirections(Utility.TRAVEL_MODE_WALKING)
                1 -> owner.requestRoute(x.c.a.a.a_2.WALKING)
                2 -> {
                    // Opens the station picker for a result, handled in onActivityResult, with a
                    // fade transition.
                    owner.startActivityForResult(Intent(owner.requireContext(), BikeStationActivity::class.java), owner.bikeStationRequestCode)
                    owner.activity?.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                }
                3 -> owner.launchActivity(BuyCreditsActivity::class.java)
                // Moving the camera and redrawing the position need onMapReady and a known
                // position; without them only isMapMoved is cleared.
                4 -> {
                    // Moves the camera back to the current position and redraws it
                    owner.googleMap?.let { map ->
                        owner.currentPosition?.let { map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(it, owner.zoomLevel)) }
                    }
                    owner.isMapMoved = false
                    owner.googleMap?.let { map ->
                        owner.currentPosition?.let { MapOverlayHelper.showCurrentPosition(map, it, owner.zoomLevel) }
                    }
                }
                else -> throw NullPointerException()
            }
        }
    }

    // Draws the markers of one point type on the map; type 6 reloads the KML layer
    class OverlayRunnable(val type: Int, val owner: MapFragment) : Runnable {

        override fun run() {

            // Each plot layer goes into its own list field by index, e.g. type 1 puts the POS
            // markers into busyStations; a missing plot, layer or map skips that layer.
            when (type) {
                0 -> {
                    val markers = owner.preferences.getMapPlot()?.plot?.bike?.markers
                    if (markers != null) {
                        owner.googleMap?.let {
                            MapOverlayHelper.addTypeMarkers(owner.requireContext(), it, PointType.BIKE, markers, owner.pendingReturns)
                        }
                    }
                }
                1 -> {
                    val markers = owner.preferences.getMapPlot()?.plot?.pos?.markers
                    if (markers != null) {
                        owner.googleMap?.let {
                            MapOverlayHelper.addTypeMarkers(owner.requireContext(), it, PointType.POS, markers, owner.busyStations)
                        }
                    }
                }
                2 -> {
                    val markers = owner.preferences.getMapPlot()?.plot?.station?.markers
                    if (markers != null) {
                        owner.googleMap?.let {
                            MapOverlayHelper.addTypeMarkers(owner.requireContext(), it, PointType.STATIONS, markers, owner.damagedStations)
                        }
                    }
                }
                3 -> {
                    val markers = owner.preferences.getMapPlot()?.plot?.sensor?.markers
                    if (markers != null) {
                        owner.googleMap?.let {
                            MapOverlayHelper.addTypeMarkers(owner.requireContext(), it, PointType.SENSOR, markers, owner.pendingReserves)
                        }
                    }
                }
                4 -> {
                    val markers = owner.preferences.getMapPlot()?.plot?.agent?.markers
                    if (markers != null) {
                        owner.googleMap?.let {
                            MapOverlayHelper.addTypeMarkers(owner.requireContext(), it, PointType.AGENTE, markers, owner.availableStations)
                        }
                    }
                }
                5 -> {
                    val markers = owner.preferences.getMapPlot()?.plot?.meters?.markers
                    if (markers != null) {
                        owner.googleMap?.let {
                            MapOverlayHelper.addTypeMarkers(owner.requireContext(), it, PointType.PARQUIMETRO, markers, owner.markers)
                        }
                    }
                }
                // Follows activeFilter, so the zones match the current setting on each redraw.
                6 -> owner.loadKmlLayer(owner.activeFilter)
                else -> throw NullPointerException()
            }

        }
    }

    class DialogClickListener(val type: Int, val owner: MapFragment) : DialogInterface.OnClickListener {


        override fun onClick(dialog: DialogInterface, which: Int) {

            when (type) {
                // Closes the gateway message; its dismiss listener then sends the callback.
                0 -> {
                    dialog.dismiss()
                    owner.progressBar?.visibility = View.GONE
                }
                1 -> {
                    // Refreshes only the station from the last pin dialog; with none set the id
                    // text is "null".
                    owner.requestStationPrediction(owner.selectedStation2?.stationId.toString())
                    dialog.dismiss()
                }
                2 -> {
                    dialog.dismiss()

                    // A configured buyPopupScreen with showScreen true leads to the block screen
                    // instead of the purchase confirmation.
                    val buyPopupScreen = owner.preferences.getConfiguration().features?.buyPopupScreen
                    if (buyPopupScreen != null && buyPopupScreen.showScreen)
                        owner.launchActivity(StatusBlockActivity::class.java)
                    else
                        owner.launchActivity(ConfirmBuyActivity::class.java)
                }
                else -> throw NullPointerException()
            }
        }
    }

    class ConnectionDismissListener(val error: ErrorMessage, val owner: MapFragment) : DialogInterface.OnDismissListener {

        override fun onDismiss(dialog: DialogInterface?) {
            // Does nothing when the message carries no callback token.
            error.content.callBack?.let {

                // The stored user's globalId, when present, replaces the cached one before the
                // callback is built.
                owner.appPreferenceHelper.getUser()?.globalId?.let { globalId ->
                    owner.globalId = globalId
                }

                val params = CallbackParams(it,
                        owner.globalId
                )

                // The callback goes out only over an active, connected network; otherwise it is
                // dropped, and any failure here is logged, not thrown.
                try {
                    val cm = owner.requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val activeNetworkInfo = cm.activeNetworkInfo
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
                        owner.presenterGarnoRo.requestGarnoRo(params)
                    }
                } catch (e: Exception) {
                    Log.e("Plataforma", "Error: ", e)
                }
            }
        }

    }

    class HideProgressClickListener(val progressBar: ProgressBar?) : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            progressBar?.visibility = View.GONE
        }

    }

    // Callback that intentionally does nothing
    object EmptyListener : x.a.a.g.f {
        override fun a(dialog: x.a.a.g, which: x.a.a.b) {
        }
    }

    /**
     * Stateless, so one shared object serves the cancel buttons of several dialogs.
     */
    object DismissClickListener : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {
           dialog.dismiss()
        }
    }
}
