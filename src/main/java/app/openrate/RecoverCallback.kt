/*
 * Maps the result of one ticket request onto ScreenListener calls: a received RateResponse goes to
 * onComplete, onNext or onError, and a thrown error always ends in onError with the ErrorMessage
 * given at construction.
 */
package app.openrate

import android.content.Context
import app.api.model.RateResponse
import app.model.ErrorMessage
import app.openrate.ScreenFactory.ScreenListener
import br.com.renvavex.mobfacil.R
import g0.j
import org.json.JSONException
import java.net.SocketTimeoutException
import x.e.d.v_2

class RecoverCallback(private val listener: ScreenListener, private val errorMessage: ErrorMessage,val context: Context) : z.a.o.a<Any>() {



    /**
     * Only errorCode 200 with isError false reaches onComplete. For example, code 500 with an
     * error present goes to onNext, and a reply without an error falls back to errorMessage via
     * onError.
     */
    override fun b(o: Any) {
        val response = o as RateResponse
        val apiResponse = response.apiResponse
        val error = apiResponse?.error?.message?.errorCode
        if (error != null && error == 200) {
            var error = apiResponse?.error ?: ErrorMessage()
            if (error.isError) {
                listener.onError(error)
            } else {
                listener.onComplete(response)
            }
        } else {
            val apiError = apiResponse?.error
            if (apiError != null) listener.onNext(apiError) else listener.onError(errorMessage)
        }
    }

    override fun d(e: Throwable) {
        x.b.a.a.a.C(e, "expection", "Error ", e, "LoginModel")
        if (e is RuntimeException || e is SocketTimeoutException || e is j || e is IllegalStateException
            || e is JSONException || e is v_2
        ) {
            // This writes into the caller's errorMessage, so the replaced text stays on that
            // object after this call returns.
            errorMessage.message.userMessage = context.getString(R.string.message_internet_error)
        }
        listener.onError(errorMessage)
    }

    override fun a() {

    }

}
