/*
 * Confirm-button handler for a ticket dialog. After closing the dialog, it requests the selected
 * ticket through the fragment's presenter when a network is connected, and reports a connection
 * alert otherwise.
 */
package app.openrate

import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkInfo
import app.model.ErrorMessage
import app.network.ticket.AccordingRateParams
import br.com.renvavex.mobfacil.R

class TicketConfirmClickListener(private val fragment: TicketFragment) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        fragment.run {
            // When no ticket is selected or the ticket has no token, the click only dismisses the
            // dialog.
            val token = selectedTicket?.ticketToken ?: return
            // The user's global id replaces ticketCode when present; otherwise the previous
            // ticketCode is kept.
            ticketCode = appPreferenceHelper.getUser()?.globalId?.apply { ticketCode = this } ?: ticketCode

            // As in OpenRateFragment.loadRates, an empty user token falls back to the access
            // token.
            val userToken = if (appPreferenceHelper.getUserToken() != "") appPreferenceHelper.getUserToken() else appPreferenceHelper.getAccessToken()
            val imie = appPreferenceHelper.getImei()

            val connectivityManager = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
            // Offline, the presenter is not called and the alert goes through onDataLoaded.
            if (networkInfo != null && networkInfo.isConnected) {
                val params = AccordingRateParams(imie, userToken, ticketCode, token, false.toString())
                ticketPresenter.requestTicket(params)
            } else {
                ErrorMessage().apply {
                    requireContext().let {
                        message.userTitle = it.getString(R.string.alert)
                        message.userMessage = it.getString(R.string.message_internet_connection)
                    }
                    onDataLoaded(this)
                }
            }
        }
    }
}
