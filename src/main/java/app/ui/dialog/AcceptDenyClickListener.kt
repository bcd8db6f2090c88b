/*
 * Handles taps on the terms dialog's two buttons. Action 0 sends an acceptance request through the
 * fragment's presenter when a network is connected. Any other action tells the hosting activity
 * the terms were denied and closes the dialog. Connection problems and exceptions are reported
 * back through the fragment's showError, so the dialog stays open in those cases.
 */
package app.ui.dialog

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import android.view.View
import app.model.ErrorMessage
import app.network.payload.UserTokenRequest
import br.com.renvavex.mobfacil.R

class AcceptDenyClickListener (private val action: Int, private val fragment: TermsDialogFragment) : View.OnClickListener {

    override fun onClick(view: View?) {
        if (action == 0) {
            // The request uses the access token when the stored user token is an empty string; a
            // missing user gives an empty global id.
            val userTokenRequest = UserTokenRequest(
                fragment.appPreferenceHelper.getUser()?.globalId ?: "",
                if(fragment.appPreferenceHelper.getUserToken() == "") fragment.appPreferenceHelper.getAccessToken() else fragment.appPreferenceHelper.getUserToken()
            )

            try {
                val context = fragment.requireContext()
                val connectivityManager: ConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo = connectivityManager.activeNetworkInfo
                // Without an active, connected network the request is not sent, and an
                // internet-connection alert is shown instead.
                if (null != networkInfo && networkInfo.isConnected) {
                    fragment.presenterAcceptedTerm.accept(userTokenRequest)
                } else {
                    val errorMessage = ErrorMessage()
                    errorMessage.message.userTitle = context.getString(R.string.alert)
                    errorMessage.message.userMessage = context.getString(R.string.message_internet_connection)
                    fragment.showError(errorMessage)
                }
            } catch (e: Exception) {
                // Any exception while checking connectivity or sending the request shows the
                // generic internet-error alert rather than the connection one.
                Log.e("Plataforma", "Error: ", e)
                val context = fragment.requireContext()
                val errorMessage = ErrorMessage()
                errorMessage.message.userTitle = context.getString(R.string.alert)
                errorMessage.message.userMessage = context.getString(R.string.message_internet_error)
                fragment.showError(errorMessage)
            }
        } else {
            if (fragment.activity is TermsDialogFragment.TermsDialogListener) {
                (fragment.activity as TermsDialogFragment.TermsDialogListener).onTermsDenied()
            }

            // On denial the dialog closes whether or not the activity implements the listener; on
            // acceptance, closing waits for showTermsResponse.
            fragment.dialog?.dismiss()
        }
    }
}
