/*
 * Shows the stored user's tickets in a list and turns taps on them into presenter requests.
 * onCreateView builds the component graph, fills appPreferenceHelper and attaches both presenters,
 * so it must run before onViewCreated, which hands those preferences to the adapter. onResume and
 * swipe refresh call loadTickets, and the presenter's reply arrives in showMessage, which stores
 * tickets and user in preferences and rebuilds the adapter from them. openRenewalDialog saves
 * ticketStatus and selectedTicket. A station number typed in then goes through showFavoritesCall
 * to the station presenter, and showFavorites forwards both saved fields to ChooseBikeActivity.
 */
package app.openrate

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.api.model.RateResponse
import app.api.model.StationResponseHolder
import app.api.stations.StationPresenter
import app.api.stations.StationView
import app.contracts.AppComponent
import app.models.AppModule
import app.model.ErrorMessage
import app.model.Ticket
import app.network.station.StationLocationParams
import app.network.ticket.FirebaseTokenParams
import app.network.ticket.RenewParams
import app.parking.model.BikeStatus
import app.prefs.AppPreferences
import app.ticket.adapter.TicketAdapter
import app.ui.base.NavigationFragment
import app.ui.helpers.provideRepository
import app.ui.helpers.provideScanRepository

import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.PlataformaMobcApplication
import br.com.renvavex.plataformamobc.ui.activities.bike.ChooseBikeActivity
import br.com.renvavex.plataformamobc.ui.activities.buypass.ConfirmBuyActivity

import x.a.a.g

/**
 * Serves as the adapter's action listener, the view for both presenters (registered through
 * attachView in onCreateView) and the swipe refresh listener, so all of those callbacks land on
 * this one instance.
 */
class TicketFragment : NavigationFragment(), TicketAdapter.TicketActionListener, WalletPresenterView,
    SwipeRefreshLayout.OnRefreshListener, StationView {

    /**
     * Sends the tapped ticket to the presenter's showCard. useTicketsNow travels as the text
     * "true" or "false" in the renew field.
     */
    override fun onStatusClick(adapterPosition: Int, ticket: Ticket, useTicketsNow: Boolean) {

        // An absent user or globalId becomes an empty string, so the request is still built and
        // sent.
        val cpf = this.appPreferenceHelper.user?.globalId ?: ""

        // userToken falls back to accessToken only when the stored userToken is exactly empty. The
        // same choice is repeated in loadTickets and showFavoritesCall.
        val params = RenewParams(
            userToken = if (this.appPreferenceHelper.userToken == "") this.appPreferenceHelper.accessToken else this.appPreferenceHelper.userToken,
            globalId = cpf,
            ticketToken =  ticket.ticketToken.toString(),
            renew = useTicketsNow.toString()
        )

        try {
            // Connectivity is checked before calling the presenter so that an offline device gets
            // an immediate message instead of a request. For example, with no active network
            // activeNetworkInfo is null, isConnected is false and the internet-connection text is
            // shown.
            val connectivityManager = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            @Suppress("DEPRECATION")
            val activeNetwork = connectivityManager.activeNetworkInfo
            @Suppress("DEPRECATION")
            val isConnected = activeNetwork?.isConnected == true
            if (!isConnected) {
                val errorMessage = ErrorMessage()
                errorMessage.message.userTitle = requireContext().getString(R.string.alert)
                errorMessage.message.userMessage = requireContext().getString(R.string.message_internet_connection)
                // onDataLoaded serves as the message sink here, and it also stops the swipe
                // refresh spinner.
                onDataLoaded(errorMessage)
            } else {
                ticketPresenter.showCard(params)
            }
        } catch (e: Exception) {
            // Any exception from the connectivity check or the presenter call is logged and turned
            // into the generic internet-error message.
            Log.e("Plataforma", "Error: ", e)
            val errorMessage = ErrorMessage()
            errorMessage.message.userTitle = requireContext().getString(R.string.alert)
            errorMessage.message.userMessage = requireContext().getString(R.string.message_internet_error)
            onDataLoaded(errorMessage)
        }
    }

    /**
     * Receives refreshStations requests from showFavoritesCall and answers through showFavorites
     * or showStations.
     */
    private lateinit var bikeStationPresenter: StationPresenter

    /**
     * Public and set in onCreateView. Calling loadTickets or onStatusClick before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var ticketPresenter: RequestPresenter

    lateinit var appPreferenceHelper: AppPreferences

    /**
     * Created in onViewCreated; showMessage clears and refills its tickets list.
     */
    private lateinit var adapter: TicketAdapter

    private lateinit var recyclerView: RecyclerView

    /**
     * The last action chosen in openRenewalDialog, defaulting to AVAILABLE. showFavorites passes
     * it to ChooseBikeActivity, so it must be set before a station reply arrives.
     */
    private var ticketStatus = BikeStatus.AVAILABLE

    /**
     * The initial list given to the adapter. showMessage edits adapter.tickets, not this field.
     */
    private var tickets: ArrayList<Ticket> = arrayListOf()

    /**
     * Sent as globalid in station requests built by showFavoritesCall.
     */
    var ticketCode: String = ""

    /**
     * The ticket chosen in openRenewalDialog. showFavorites casts it to Parcelable, so it must be
     * non-null by the time a station reply arrives.
     */
    var selectedTicket: Ticket? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View?
        view = inflater.inflate(R.layout.fragment_tab_ticket, container, false)
        // The component is built from the fragment's context each time the view is created, so
        // each view gets its own presenters and preferences object.
        val appComponent = AppComponent.builder()
            .appModule(
                AppModule(
                    context
                )
            )
            .build()
        // appPreferenceHelper must be set here, because onViewCreated passes it to the adapter and
        // runs once the view exists.
        appPreferenceHelper = appComponent.appPreferences()
        bikeStationPresenter = provideScanRepository(appComponent.scanRepository())
        ticketPresenter = provideRepository(appComponent.repository())
        ticketPresenter = appComponent.requestPresenter()
        bikeStationPresenter = appComponent.bikeStationPresenter()
        // Each presenter gets this fragment as its view plus an error context: the activity for
        // the ticket presenter and the context for the station presenter.
        ticketPresenter.attachView(this)
        ticketPresenter.onError(requireActivity())
        bikeStationPresenter.attachView(this)
        bikeStationPresenter.onError(requireContext())
        return view
    }

    /**
     * Requests the ticket summary for the stored user. The reply comes back through showMessage or
     * an error callback. Called from onResume and onRefresh.
     */
    fun loadTickets() {

        val cpf = this.appPreferenceHelper.user?.globalId ?: ""

        // Unlike RenewParams, this also sends imei and the stored firebaseToken.
        val params = FirebaseTokenParams(
            imei = this.appPreferenceHelper.imei,
            userToken = if (this.appPreferenceHelper.userToken == "") this.appPreferenceHelper.accessToken else this.appPreferenceHelper.userToken,
            globalId = cpf,
            firebaseToken = this.appPreferenceHelper.firebaseToken
        )

        try {
            val connectivityManager = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            @Suppress("DEPRECATION")
            val activeNetwork = connectivityManager.activeNetworkInfo
            @Suppress("DEPRECATION")
            val isConnected = activeNetwork?.isConnected == true
            if (!isConnected) {
                val errorMessage = ErrorMessage()
                errorMessage.message.userTitle = requireContext().getString(R.string.alert)
                errorMessage.message.userMessage = requireContext().getString(R.string.message_internet_connection)
                onDataLoaded(errorMessage)
            } else {
                ticketPresenter.showSummary(params)
            }
        } catch (e: Exception) {
            Log.e("Plataforma", "Error: ", e)
            val errorMessage = ErrorMessage()
            errorMessage.message.userTitle = requireContext().getString(R.string.alert)
            errorMessage.message.userMessage = requireContext().getString(R.string.message_internet_error)
            onDataLoaded(errorMessage)
        }
    }

    override fun onDataLoaded(error: ErrorMessage) {
        // Stops the refresh spinner first so that a failed refresh does not keep spinning. The
        // title, message, icon and colors are then set on the builder returned by g.a.
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
        // Throws when the fragment has no activity, so this must only be called while the fragment
        // is attached.
        val context: Context = this.activity ?: throw IllegalArgumentException("The context cannot be null.")
        val iconError = ContextCompat.getDrawable(requireContext(), R.drawable.ic_alert_message)
        val title = error.message.userTitle
        val message = error.message.userMessage
        val headerColor = R.color.colorPrimary
        val secondaryColor = R.color.greyish_brown
        val builder = g.a(context)
        builder.h(headerColor)
        builder.a(secondaryColor)
        builder.B = iconError
        builder.b = title
        builder.k = message
        builder.f(R.string.simple_dialog_text_button)
        builder.e(R.color.colorPrimary)
        builder.w = false
        builder.x = false
        builder.g()
    }

    override fun setLoading(loading: Boolean) {
        // Presenter callbacks can arrive after the fragment is removed. isAdded guards
        // requireView, which would throw in that case.
        if (this.isAdded) {
            if (loading) {
                this.requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            } else {
                this.requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            }
        }
    }

    /**
     * Takes the same steps as onDataLoaded, for errors reported by the presenters themselves.
     */
    override fun onError(error: ErrorMessage) {
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
        val context: Context = this.activity ?: throw IllegalArgumentException("The context cannot be null.")
        val iconError = ContextCompat.getDrawable(requireContext(), R.drawable.ic_alert_message)
        val title = error.message.userTitle
        val message = error.message.userMessage
        val headerColor = R.color.colorPrimary
        val secondaryColor = R.color.greyish_brown
        val builder = g.a(context)
        builder.h(headerColor)
        builder.a(secondaryColor)
        builder.B = iconError
        builder.b = title
        builder.k = message
        builder.f(R.string.simple_dialog_text_button)
        builder.e(R.color.colorPrimary)
        builder.w = false
        builder.x = false
        builder.g()
    }

    /**
     * A station lookup succeeded. The response is saved to preferences before ChooseBikeActivity
     * starts, and the activity receives ticketStatus and selectedTicket as set earlier by
     * openRenewalDialog.
     */
    override fun showFavorites(response: StationResponseHolder) {

        this.appPreferenceHelper.station = response

        val intent = Intent(context, ChooseBikeActivity::class.java)
        intent.putExtra("RESERVAR_RETIRAR_STATION_BIKE", ticketStatus as Parcelable)
        intent.putExtra("EXTRA_TICKET_TOKEN", selectedTicket as Parcelable)
        startIntent(intent)
    }

    /**
     * Station list replies need no handling on this screen.
     */
    override fun showStations(response: StationResponseHolder) {

    }

    /**
     * AVAILABLE and RESERVED both ask for a station number. RESERVED_CANCEL asks for confirmation,
     * with TicketConfirmClickListener holding this fragment. PROBLEMS_LIST and any other status
     * only record the two fields.
     */
    override fun openRenewalDialog(position: Int, ticket: Ticket, ticketEnum: BikeStatus) {
        this.ticketStatus = ticketEnum
        this.selectedTicket = ticket
        if (ticketEnum == BikeStatus.AVAILABLE) {
            showStationDialog()
        } else if (ticketEnum == BikeStatus.RESERVED) {
            showStationDialog()
        } else if (ticketEnum == BikeStatus.RESERVED_CANCEL) {
            val builder = AlertDialog.Builder(requireContext())
            val title = getString(R.string.realease_bike)
            val message = "Deseja cancelar a Reserva?"
            builder.setTitle(title).setMessage(message)
            builder.setNegativeButton(
                getString(R.string.no),
                DismissClickListener.instance
            )
            builder.setPositiveButton(
                getString(R.string.yes),
                TicketConfirmClickListener(this)
            )

            // The confirmation is built regardless but shown only while the fragment is attached.
            if (isAdded) {
                builder.show()
            }
        } else if (ticketEnum == BikeStatus.PROBLEMS_LIST) {

        }
    }

    /**
     * Stores tickets and user only when the payload carries them, so a reply without them keeps
     * the previous values. The list is then rebuilt from preferences, not straight from the
     * response.
     */
    override fun showMessage(response: RateResponse) {
        response.payload?.tickets?.let {
            this.appPreferenceHelper.tickets = it
        }

        response.payload?.user?.let {
            this.appPreferenceHelper.user = it
        }

        // Preferences were already updated above, so they are saved even when the reply arrives
        // after the view is destroyed.
        if (!isAdded || view == null) return
        val tickets = this.appPreferenceHelper.tickets
        adapter.tickets.clear()
        adapter.notifyDataSetChanged()
        // With one or more tickets the list layout is shown and the empty layout hidden; with null
        // or zero tickets it is the reverse. For example, with 3 stored tickets cl_with_ticket is
        // visible and the adapter holds 3 items.
        if (tickets != null && tickets.size > 0) {

            val imageFab = this.requireView().findViewById<ConstraintLayout>(R.id.cl_without_ticket)
            imageFab.visibility = View.GONE

            val tvTextoSemPasse =
                this.requireView().findViewById<ConstraintLayout>(R.id.cl_with_ticket)
            tvTextoSemPasse.visibility = View.VISIBLE

            adapter.tickets.clear()
            adapter.tickets.addAll(tickets)
            adapter.notifyDataSetChanged()

        } else {
            val tvTextoSemPasse =
                this.requireView().findViewById<ConstraintLayout>(R.id.cl_with_ticket)
            tvTextoSemPasse.visibility = View.GONE
            val imageFab = this.requireView().findViewById<ConstraintLayout>(R.id.cl_without_ticket)
            imageFab.visibility = View.VISIBLE
        }

        // The spinner stops 2000 ms later rather than at once. The isAdded check covers the
        // fragment leaving during that delay.
        val handler = Handler()
        handler.postDelayed({
            if (isAdded) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            }
        }, 2000)
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every return to this screen, so changes made on other screens show up.
        loadTickets()
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // requireView returns the same view passed in here, since onCreateView has already
        // returned it.
        val buyNewPass = requireView().findViewById<Button>(R.id.bt_new_pass)
        buyNewPass.setOnClickListener { startIntent(Intent(requireContext(), ConfirmBuyActivity::class.java)) }
        val swipeRefreshLayout = this.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout.setOnRefreshListener(this)
        recyclerView = view.findViewById(R.id.pass_list_recyclerview) as RecyclerView
        val itemAnimator = DefaultItemAnimator()
        recyclerView.itemAnimator = itemAnimator
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        // The adapter starts from the empty tickets list, with this fragment as its action
        // listener.
        adapter = TicketAdapter(tickets, view.context, appPreferenceHelper, this)
        recyclerView.adapter = adapter
    }

    /**
     * Asks for a station number and passes the entered text to showFavoritesCall from the input
     * callback.
     */
    fun showStationDialog() {

        var station = ""

        val builder = g.a(requireContext())
        builder.b = getString(R.string.station)
        builder.k = getString(R.string.digite_numero_estacao_retirar)
        // TYPE_CLASS_NUMBER limits the keyboard to digits, so the station id arrives as numeric
        // text.
        builder.M = InputType.TYPE_CLASS_NUMBER
        builder.K = object : g.d {
            override fun a(
                dialog: g,
                input: CharSequence
            ) {
                station = input.toString()
                showFavoritesCall(station)
            }
        }
        builder.J = ""
        builder.I = ""
        builder.L = true
        builder.j(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
        builder.h_2 = ContextCompat.getColor(requireContext(), R.color.colorPrimary)

        builder.c(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
        builder.d(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
        builder.m = getString(R.string.cancel)

        // Everything above is set up either way, but the prompt is only shown while the fragment
        // is attached.
        if (isAdded) {
            val drawable = requireContext().getDrawable(R.drawable.ic_point_station)
            if (drawable != null) {
                builder.B = drawable
            }
            builder.g()
        }
    }

    /**
     * Builds the station request from preferences and the default location. With no default
     * location, latitude and longitude become the text "null", because Kotlin's toString on a null
     * receiver returns "null".
     */
    fun showFavoritesCall(stationId: String) {
        // keeps the previous value when no user id is stored
        this.appPreferenceHelper.user?.globalId?.let {
            this.ticketCode = it
        }
        val token =
            if (this.appPreferenceHelper.userToken == "") this.appPreferenceHelper.accessToken else this.appPreferenceHelper.userToken
        val host = this.appPreferenceHelper.imei

        val stationParams = StationLocationParams(
            imei = host,
            userToken = token,
            globalid = this.ticketCode,
            stationId = stationId,
            latitude = PlataformaMobcApplication.defaultLocation?.latitude.toString(),
            longitude = PlataformaMobcApplication.defaultLocation?.longitude.toString()
        )
        // Only an id of exactly "0" is held back with a toast. Any other text, such as "00" or
        // "12", goes to refreshStations.
        if (stationId != "0")
            bikeStationPresenter.refreshStations(stationParams)
        else {
            showToast("Teste Estacao nao existe!!!!")
        }
    }

    /**
     * Swipe-to-refresh reloads the tickets. showMessage clears the spinner after a delay, and the
     * error callbacks clear it at once.
     */
    override fun onRefresh() {
        loadTickets()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

}
