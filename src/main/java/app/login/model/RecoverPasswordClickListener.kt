/*
 * On click, a builder obtained from g.a gets the recover-password title, primary-color values and
 * a cancel label. It also gets a g.d callback through b alongside the input_email string, and then
 * g() is called. The callback first checks for a connected network. If there is none, it shows an
 * alert with the connection message and stops. Otherwise it wraps the entered text in an
 * EmailRequest, hands it to the activity's presenterForgotPassword.requestReset and shows a
 * verify-email toast. Any exception along that path is logged and turned into an internet-error
 * alert.
 */
package app.login.model

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import app.model.ErrorMessage
import app.network.payload.EmailRequest
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.login.LoginActivity
import x.a.a.g

class RecoverPasswordClickListener(val activity: LoginActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        val builder = g.a(activity)
        builder.b_3 = activity.getString(R.string.recover_password)
        builder.j(ContextCompat.getColor(activity, R.color.colorPrimary))
        builder.M = 1
        builder.h_2 = ContextCompat.getColor(activity, R.color.colorPrimary)
        builder.c(ContextCompat.getColor(activity, R.color.colorPrimary))
        builder.d(ContextCompat.getColor(activity,R.color.colorPrimary))
        builder.b(activity.getString( R.string.input_email), "", object : g.d {
            // Checks connectivity, then asks the presenter to send the password reset e-mail
            override fun a(dialog: g, input: CharSequence) {
                try {
                    val connectivityManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    // A null activeNetworkInfo compares unequal to true, so having no network at
                    // all counts as disconnected, the same as an unconnected network.
                    if (connectivityManager.activeNetworkInfo?.isConnected != true) {
                        activity.showError(
                            ErrorMessage().apply{
                                message.title = activity.getString(R.string.alert)
                                message.body = activity.getString(R.string.message_internet_connection)
                            }
                        )
                        return
                    }
                    val emailRequest = EmailRequest(input.toString())
                    activity.presenterForgotPassword.requestReset(emailRequest)
                    // The toast appears as soon as requestReset returns without throwing; it does
                    // not wait on any later result.
                    activity.showToast2(activity, activity.getString(R.string.verify_email), 0)
                } catch (e: Exception) {
                    // This catch also covers the connectivity lookup and the cast, so any failure
                    // there shows the internet-error text rather than the connection text.
                    Log.e("Plataforma", "Error: ", e)
                    activity.showError(
                        ErrorMessage().apply{
                            message.title = activity.getString(R.string.alert)
                            message.body = activity.getString(R.string.message_internet_error)
                        }
                    )
                }

            }
        })
        builder.m = activity.getString(R.string.cancel)
        builder.g()
    }

}
