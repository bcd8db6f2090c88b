package app.login.model

import android.content.Context
import android.util.Log
import app.model.ErrorMessage
import app.api.model.LoginResponseHolder
import br.com.renvavex.mobfacil.R
import io.reactivex.observers.DisposableObserver
import java.net.SocketTimeoutException
import org.json.JSONException

/**
 * Reports each reply or failure to the listener. The ErrorMessage passed in is used when the
 * call throws or a non-200 reply carries no error.
 */
class AddUserCallback(private val listener: LoginTaskFactory.TaskListener,
                      private val errorMessage: ErrorMessage,
                      private val context: Context) : DisposableObserver<LoginResponseHolder>() {
    override fun onNext(holder: LoginResponseHolder) {
        val response = holder.response
        val code = response?.error?.message?.errorCode
        // Any status other than 200 forwards the server's error, if there is one
        if (code == null || code != 200) {
            // If there is no response or no error object here, the listener gets the default error.
            listener.onError(response?.error ?: errorMessage)
        } else {
            var error = response?.error
            // This branch runs only for status 200. A missing error becomes a fresh ErrorMessage,
            // so its isError decides the outcome.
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
        when (error) {
            is RuntimeException, is SocketTimeoutException, is g0.j, is IllegalStateException, is JSONException, is x.e.d.v_2 -> {
                errorMessage.message.userMessage = context.getString(R.string.message_internet_error)
            }
        }
        listener.onError(errorMessage)
    }

    override fun onComplete() {}
}
