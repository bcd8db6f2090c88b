/*
 * Relays the login reply from createSettingsTask to the TaskListener, which needs both an
 * errorCode of 200 and a false isError flag before it gets onSuccess. When the call itself fails,
 * the failure is logged. For the listed throwable types, the supplied ErrorMessage gets the
 * internet-error string from resources before it is reported.
 */
package app.login.model

import android.content.Context
import android.util.Log
import app.model.ErrorMessage
import app.api.model.LoginResponseHolder
import br.com.renvavex.mobfacil.R
import io.reactivex.observers.DisposableObserver
import java.net.SocketTimeoutException
import org.json.JSONException

class UserObserverCallback(private val listener: LoginTaskFactory.TaskListener,
                           private val errorMessage: ErrorMessage,
                           private val context: Context) : DisposableObserver<LoginResponseHolder>() {
    override fun onNext(holder: LoginResponseHolder) {
        val response = holder.response
        // Example: errorCode 401 sends the server's own error object to onError, while a reply
        // with no error object has a null code and sends the default instead.
        val code = response?.error?.message?.errorCode
        // Any status other than 200 forwards the server's error, if there is one
        if (code == null || code != 200) {
            // A non-200 reply without a response or error object reports the default error.
            listener.onError(response?.error ?: errorMessage)
        } else {
            // Reaching this branch means errorCode was 200, so the final verdict comes from
            // isError.
            var error = response?.error
            if (error == null) {
                error = ErrorMessage()
            }

            if (error.isError) {
                listener.onError(error)
            } else {
                listener.onSuccess(holder)
            }
        }
    }

    override fun onError(error: Throwable) {
        Log.e("LoginModel", "Error $error")
        // The userMessage is written into the shared ErrorMessage itself, so the new text stays in
        // that object after this call.
        when (error) {
            is RuntimeException, is SocketTimeoutException, is g0.j, is IllegalStateException, is JSONException, is x.e.d.v_2 -> {
                errorMessage.message.userMessage = context.getString(R.string.message_internet_error)
            }
        }
        listener.onError(errorMessage)
    }

    override fun onComplete() {}
}
