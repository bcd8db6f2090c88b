/*
 * Hosts the wallet tabs and drives the requests behind them. On creation it builds the app
 * component for preferences and the presenter, adds the wallet tab fragment and starts a 30-second
 * timer whose ticks go to TicketRequestConsumer on the main thread. Presenter replies reach a
 * TicketFragment once it attaches. ticketRequestAction builds the position rate request from
 * stored credentials, and onDestroy disposes the timer, which ends the polling.
 */
package br.com.renvavex.plataformamobc.ui.fragments.wallet

import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.cards.ui.TicketRequestConsumer
import app.contracts.AppComponent
import app.forms.AppConstants
import app.model.Ticket
import app.models.AppModule
import app.network.ticket.PositionRateParams
import app.openrate.TicketFragment
import app.openrate.WalletTabFragment
import app.openrate.WalletView as TicketPresenter
import app.prefs.AppPreferences
import app.ui.base2.BaseActivity
import app.ui.helpers.addFragment
import app.ui.helpers.setupToolbar
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.buypass.ConfirmBuyActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

class SubTabTicketActivity : BaseActivity() {

    /**
     * Supplies the token for ticketRequestAction, so requests do nothing while this is null.
     */
    var ticket: Ticket? = null
    /**
     * Keeps the last global id read, so a call that finds no stored user still sends the previous
     * value.
     */
    var globalId: String = ""
    lateinit var appPreferenceHelper: AppPreferences
    lateinit var ticketPresenter: TicketPresenter
    /**
     * Held so onDestroy can stop the interval, since the timer would otherwise keep calling into a
     * destroyed activity.
     */
    private var ticketRequests: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ticket)
        setupToolbar(this, R.id.toolbar, getString(R.string.tarifa), true)
        val appComponent = AppComponent.builder().appModule(AppModule(this)).build()
        appPreferenceHelper = appComponent.appPreferences()
        ticketPresenter = appComponent.requestPresenter()
        ticketPresenter.onError(this)
        if (savedInstanceState == null) {
            addFragment(this, R.id.container, WalletTabFragment())
        }
        // The toolbar's navigation icon closes the screen through type 1 of ActionClickListener.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(ActionClickListener(1, this))
        // While the screen exists the passes are asked for again (ws29) every 30 seconds.
        ticketRequests = Observable.interval(30, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
            .subscribe(TicketRequestConsumer(this), Consumer(PrintStackTraceAction))
    }

    override fun onDestroy() {
        ticketRequests?.dispose()
        super.onDestroy()
    }

    // The passes page of the tabs receives the replies of this screen's requests (ws29, ws52).
    override fun onAttachFragment(fragment: Fragment) {
        if (fragment is TicketFragment) ticketPresenter.attachView(fragment)
    }

    // Sends the position rate request for the given ticket when a connection is available
    fun ticketRequestAction(ticket: Ticket): () -> Unit = {
        this.ticket?.ticketToken?.let { ticketToken ->
            val positionNumber = ticket.offsetTicket.positionNumber.toString()
            // Calling ticketRequestAction only returns the lambda, and nothing is read or sent
            // until it is invoked. A null ticket field or token makes it do nothing. The position
            // number and station id come from the ticket argument, not from the field.
            val stationId = ticket.offsetTicket.stationId.toString()
            appPreferenceHelper.getUser()?.globalId?.let { globalId = it }
            var userToken: String
            // The stored user token is sent when it is not empty. Otherwise the access token takes
            // its place.
            if (appPreferenceHelper.getUserToken() == "") {
                userToken = appPreferenceHelper.getAccessToken()
            } else {
                userToken = appPreferenceHelper.getUserToken()
            }
            val imei = appPreferenceHelper.getImei()
            // Any exception here, including the connectivity lookup failing, is logged and
            // shown in an alert.
            try {
                val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetwork = cm.activeNetworkInfo
                // activeNetworkInfo is null when there is no default network, which counts as
                // offline.
                val isConnected = activeNetwork != null && activeNetwork.isConnected

                if (isConnected) {
                    // The reply goes to whichever TicketFragment was attached in onAttachFragment.
                    ticketPresenter.requestPositionRate(PositionRateParams(imei, userToken, globalId, ticketToken, false.toString(), positionNumber, stationId))
                } else {
                    AlertDialog.Builder(this).setTitle(getString(R.string.alert)).setMessage(getString(R.string.message_internet_connection))
                        .setPositiveButton(android.R.string.ok, DismissClickListener).show()
                }
            } catch (e: Exception) {
                Log.e("Plataforma", "Error: ", e)
                AlertDialog.Builder(this).setTitle(getString(R.string.alert)).setMessage(getString(R.string.message_internet_error))
                    .setPositiveButton(android.R.string.ok, DismissClickListener).show()
            }
        }

    }

    // Type 0 opens the purchase confirmation, type 1 closes the screen
    class ActionClickListener(val type: Int, val target: SubTabTicketActivity) : View.OnClickListener {

        override fun onClick(view: View) {
            when (type) {
                0 -> {
                    Bundle().apply {
                        // Puts the payment request code under the rates tab key in the extras
                        // handed to ConfirmBuyActivity.
                        putInt(AppConstants.RATES_TAB, AppConstants.REQUEST_CODE_PAYMENT)
                    }.also {
                        target.startActivityWithExtras(ConfirmBuyActivity::class.java, it)
                    }
                }
                1 -> {
                    target.finish()
                }
                else -> {
                    // Any type other than 0 or 1 throws on click.
                    throw NullPointerException()
                }
            }
        }
    }

    /**
     * A single shared instance serves both alerts and only dismisses the dialog.
     */
    object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * Wrapped in an RxJava Consumer as the timer's error handler, so a failing tick prints its
     * stack trace instead of going to RxJava's global handler. The interval still terminates after
     * that error.
     */
    object PrintStackTraceAction : (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            throwable.printStackTrace()
        }
    }
}
