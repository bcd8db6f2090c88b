/*
 * Builds token parameters from the activity's stored preferences and, when the device reports a
 * connected active network, asks the activity's ticket presenter to show the summary with them.
 */
package app.cards.ui

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import app.network.ticket.FirebaseTokenParams
import app.openrate.WalletView
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.fragments.wallet.SubTabTicketActivity
import z.a.m.b

class TicketRequestConsumer internal constructor(private val activity: SubTabTicketActivity) :
    b<Long> {
    override fun a(value: Long) {
        val user =
            activity.appPreferenceHelper.user
        // A missing user gives an empty external id.
        val externalId: String = user?.globalId ?: ""
        val notificationToken = activity.appPreferenceHelper.firebaseToken
        // The user token is sent unless it is empty, in which case the access token takes its
        // place.
        val params: FirebaseTokenParams = FirebaseTokenParams(
            activity.appPreferenceHelper.imei,
            if (activity.appPreferenceHelper.userToken == "") activity.appPreferenceHelper.accessToken else activity.appPreferenceHelper.userToken,
            externalId,
            notificationToken
        )
        try {
            val cm = activity
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // activeNetworkInfo is null when no network is active, so that case requests no
            // summary.
            val netInfo = cm.activeNetworkInfo
            if (netInfo != null && netInfo.isConnected) {
                val ticketView: WalletView =
                    activity.ticketPresenter
                ticketView.showSummary(params)
            } else {
                activity.getString(
                    R.string.alert)
                activity.getString(R.string.message_internet_connection)
            }
        } catch (e: Exception) {
            // Any exception from the connectivity lookup or the presenter call is logged under the
            // Plataforma tag and not rethrown.
            Log.e("Plataforma", "Error: ", e)
            activity.getString(
                R.string.alert)
            activity
                .getString(R.string.message_internet_error)
        }
    }

}
