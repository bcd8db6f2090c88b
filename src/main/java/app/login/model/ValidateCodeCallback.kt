/*
 * Forwards the reply from createRegistrationTask to the TaskListener. onNext chooses by the error
 * object's isError flag, and onError logs the throwable before reporting the repository's default
 * ErrorMessage.
 */
package app.login.model

import android.util.Log
import app.model.ErrorMessage
import app.api.model.LoginResponseHolder
import io.reactivex.observers.DisposableObserver
import java.net.SocketTimeoutException
import org.json.JSONException

class ValidateCodeCallback(private val listener: LoginTaskFactory.TaskListener,
                           private val errorMessage: ErrorMessage) : DisposableObserver<LoginResponseHolder>() {
    override fun onNext(loginHolder: LoginResponseHolder) {
        val response = loginHolder.response
        // A response without an error object is judged by a new ErrorMessage's isError value
        // instead.
        var error = response?.error
        if (error == null) {
            error = ErrorMessage()
        }

        if (error.isError) {
            listener.onError(error)
        } else {
            listener.onSuccess(loginHolder)
        }
    }

    override fun onError(error: Throwable) {
        Log.e("LoginModel", "Error $error")
        // The listed types get the retry text; any other throwable reaches the listener with the
        // message unchanged.
        when (error) {
            is RuntimeException, is SocketTimeoutException, is g0.j, is IllegalStateException, is JSONException, is x.e.d.v_2 -> {
                errorMessage.message.userMessage = "Por favor, tente novamente!"
            }
        }
        listener.onError(errorMessage)
    }

    override fun onComplete() {}
}
