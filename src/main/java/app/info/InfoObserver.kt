/*
 * Turns the info reply or a stream failure into one listener call, either onInfoError or
 * onDataChanged. Failures of the matched exception types replace the fallback message's user text
 * with the internet-error string before it is reported. A reply counts as success only when its
 * error code is exactly 200 and its error object has isError false.
 */
package app.info

import android.content.Context
import android.util.Log
import app.api.model.InfoResponseHolder
import app.maps.listener.TicketListener
import app.model.ErrorMessage
import br.com.renvavex.mobfacil.R
import io.reactivex.observers.DisposableObserver
import org.json.JSONException
import java.net.SocketTimeoutException

class InfoObserver(private val listener: TicketListener,
                         private val errorMessage: ErrorMessage,
                         private val context: Context) : DisposableObserver<InfoResponseHolder>() {

    override fun onError(e: Throwable) {

        Log.e("InfoPresenter", "Error $e")

        // Exceptions that match none of these types keep the fallback text set by the interactor.
        when (e) {

            is RuntimeException,
            is SocketTimeoutException,
            is g0.j,
            is IllegalStateException,
            is JSONException,
            is x.e.d.v_2 -> {
                errorMessage.message?.userMessage = context.getString(R.string.message_internet_error)
            }
        }

        listener.onInfoError(errorMessage)
    }

    override fun onComplete() {
    }

    override fun onNext(value: InfoResponseHolder) {

        val data: InfoResponseHolder = value

        val response = data.response

        val error = response?.error?.message?.errorCode

        // Only an errorCode of exactly 200 can reach onDataChanged; otherwise the response's own
        // error is reported, or the default errorMessage when it carries none.
        if (error == null || error != 200) {

            listener.onInfoError(response?.error ?: errorMessage)

        } else {

            val err = response?.error ?: ErrorMessage()
            // A 200 code can still come with isError set, and that case is reported as an error
            // rather than as data.
            if (err.isError) {

                listener.onInfoError(err)
            } else {
                listener.onDataChanged(data)
            }
        }
    }
}
