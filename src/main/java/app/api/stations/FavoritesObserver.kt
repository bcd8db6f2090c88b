/*
 * Turns one StationResponseHolder, or a stream failure, into a single StationCallback call for a
 * favorites request. StationRequestsImpl.loadFavorites gives it a holder with a default alert,
 * subscribes it and returns it as the Disposable. onNext branches on the error code nested in the
 * response. onError may rewrite the holder's message before passing it on. onComplete does
 * nothing, so the listener hears only from onNext or onError.
 */
package app.api.stations

import android.content.Context
import app.model.ErrorMessage
import app.api.model.StationResponseHolder
import br.com.renvavex.mobfacil.R
import com.android.tools.r8.GeneratedOutlineSupport
import io.reactivex.observers.DisposableObserver
import java.net.SocketTimeoutException
import kotlin.jvm.internal.Ref
import org.json.JSONException

/**
 * Success goes to onResponseReceived, as in StationsObserver. A flagged 200 and transport
 * failures go to onAlertError, and a non-200 error goes to onRequestError.
 */
class FavoritesObserver(private val listener: StationCallback,
                        private val holder: Ref.ObjectRef<ErrorMessage>,
                        private val context: Context) : DisposableObserver<StationResponseHolder>() {

    override fun onComplete() {

    }

    override fun onNext(value: StationResponseHolder) {
        val wrapper = value
        val response = wrapper.response
        // A null at any link of this chain leaves statusCode null, and the check below treats null
        // as non-200.
        val statusCode: Int? = response?.error?.message?.errorCode

        if (statusCode == 200) {
            var error = response?.error
            if (error == null) error = ErrorMessage()

            if (error.isError) {
                listener.onAlertError(error)
            } else {
                listener.onResponseReceived(wrapper)
            }
        } else {
            val error = response?.error
            // With a non-200 code and no error object, the holder's default message is shown.
            listener.onRequestError(error ?: holder.element)
        }
    }

    override fun onError(e: Throwable) {
        GeneratedOutlineSupport.C(e, "expection", "Error ", e, "LoginModel")

        when (e) {
            is RuntimeException,
            is SocketTimeoutException,
            is g0.j,
            is IllegalStateException,
            is JSONException,
            is x.e.d.v_2 -> {
                // This changes the holder's ErrorMessage in place. Any other exception type
                // reaches the listener with the default retry text set by loadFavorites.
                holder.element.message.userMessage = context.getString(R.string.message_internet_error)
            }
        }

        listener.onAlertError(holder.element)
    }
}
