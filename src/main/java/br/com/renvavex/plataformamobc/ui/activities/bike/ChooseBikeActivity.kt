/*
 * Runs the choose-bike screen. onCreate builds the component, attaches the presenter to this
 * activity, reads the ticket and action from the intent, and fills the list from the stored
 * station reply. A tap reaches onResult, which sends the request. The presenter answers through
 * showMessage on success and through onError or onDataLoaded on failure, with setLoading around
 * the call.
 */
package br.com.renvavex.plataformamobc.ui.activities.bike

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.model.RateResponse
import app.contracts.AppComponent
import app.maps.listener.ToggleListener
import app.model.ErrorMessage
import app.model.Position
import app.model.Ticket
import app.models.AppModule
import app.network.ticket.PositionRateParams
import app.openrate.RequestPresenter
import app.openrate.WalletPresenterView
import app.parking.model.BikeStatus
import app.prefs.AppPreferences
import app.ui.adapters.BikeListAdapter
import app.ui.base2.BaseActivity
import app.ui.dialog.BikeSuccessDialog
import br.com.renvavex.mobfacil.R

/**
 * The bikes docked at the station TicketFragment looked up (the stored ws28 reply). Tapping an
 * available one reserves it (RESERVED, ws52) or withdraws it (AVAILABLE, ws31) with the ticket
 * passed in; the reply updates the stored tickets and user and shows the success popup, whose
 * close button ends the screen.
 */
class ChooseBikeActivity : BaseActivity(), ToggleListener, WalletPresenterView, BikeSuccessDialog.CloseListener {

    lateinit var appPreferenceHelper: AppPreferences
    lateinit var presenter: RequestPresenter
    var ticket: Ticket? = null
    /**
     * Defaults to AVAILABLE, so a missing extra means withdraw; only RESERVED switches the
     * subtitle, the request and the success text.
     */
    var action: BikeStatus = BikeStatus.AVAILABLE
    var stationId = ""
    /**
     * Set in onResult and read again in showMessage, so the success text names the bike tapped
     * last.
     */
    var positionNumber = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_bike)
        val component = AppComponent.builder().appModule(AppModule(this)).build()
        appPreferenceHelper = component.appPreferences()
        presenter = component.requestPresenter()
        // Attached before any request, so replies reach showMessage, setLoading and the error
        // callbacks of this activity.
        presenter.attachView(this)
        presenter.onError(this)

        ticket = intent.getParcelableExtra("EXTRA_TICKET_TOKEN")
        intent.getParcelableExtra<BikeStatus>("RESERVAR_RETIRAR_STATION_BIKE")?.let { action = it }

        // Only the first stored station is used; with none stored, stationId stays "" and the list
        // is empty.
        val station = appPreferenceHelper.station?.response?.stations?.firstOrNull()
        stationId = station?.stationId?.toString() ?: ""
        findViewById<TextView>(R.id.tv_title).text = station?.name
        findViewById<TextView>(R.id.tv_subtitle).text =
            getString(if (action == BikeStatus.RESERVED) R.string.choose_bike_reserve else R.string.choose_bike_withdraw)
        val list = findViewById<RecyclerView>(R.id.rv_bikes)
        list.layoutManager = LinearLayoutManager(this)
        // This activity is also the adapter's listener, so bike taps arrive in onResult.
        list.adapter = BikeListAdapter(this, station?.position ?: arrayListOf(), this)
        findViewById<ImageButton>(R.id.iv_back).setOnClickListener { finish() }
    }

    /**
     * Toggle events from the list are ignored.
     */
    override fun onToggled(toggled: Boolean?) {}

    override fun onResult(position: Position) {
        positionNumber = position.positionNumber.toString()
        // An empty userToken falls back to accessToken.
        val token = if (appPreferenceHelper.userToken == "") appPreferenceHelper.accessToken else appPreferenceHelper.userToken
        // A missing globalId or ticket is sent as "", and the fifth argument is the text "false".
        val params = PositionRateParams(
            appPreferenceHelper.imei, token, appPreferenceHelper.user?.globalId ?: "",
            ticket?.ticketToken ?: "", false.toString(), positionNumber = positionNumber, stationId = stationId
        )
        // RESERVED calls showList, and any other action calls showDetail.
        if (action == BikeStatus.RESERVED) presenter.showList(params) else presenter.showDetail(params)
    }

    override fun showMessage(response: RateResponse) {
        // Only non-null parts of the payload replace the stored values, so a reply without tickets
        // keeps the old ones.
        response.payload?.tickets?.let { appPreferenceHelper.tickets = it }
        response.payload?.user?.let { appPreferenceHelper.user = it }
        // positionNumber fills the format argument; tapping position 3 gives a message that
        // contains "3".
        val message = getString(if (action == BikeStatus.RESERVED) R.string.bike_reserved else R.string.bike_withdrawn, positionNumber)
        val dialog = BikeSuccessDialog()
        dialog.arguments = Bundle().apply { putString("", message) }
        dialog.show(supportFragmentManager, "bike_success")
    }

    override fun onCloseRequested() {
        // Only closing the success popup returns RESULT_OK; the back button finishes without
        // setting a result.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun setLoading(loading: Boolean) {
        findViewById<View>(R.id.progressBar).visibility = if (loading) View.VISIBLE else View.GONE
    }

    /**
     * Data-load failures show the same alert as errors.
     */
    override fun onDataLoaded(error: ErrorMessage) = onError(error)

    /**
     * The OK button has no listener, so it only dismisses the alert.
     */
    override fun onError(error: ErrorMessage) {
        AlertDialog.Builder(this)
            .setTitle(error.message.userTitle)
            .setMessage(error.message.userMessage)
            .setPositiveButton(getString(R.string.ok), null)
            .show()
    }
}
