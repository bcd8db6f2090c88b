/*
 * Turns the result of the journey-details request started by fetchPlaces into
 * MapDataSource.Callback calls. A response with errorCode 200, the error flag not set and action
 * false goes to onFailed with the whole holder. Every other response, and every stream error, goes
 * to onLoaded with an ErrorMessage, falling back to the default held in the shared Ref.
 */
package app.map

import android.util.Log
import app.api.model.VehicleResponseHolder
import app.model.ErrorMessage
import io.reactivex.observers.DisposableObserver
import kotlin.jvm.internal.Ref
import org.json.JSONException
import java.net.SocketTimeoutException

internal class FinishObserver(private val listener: MapDataSource.Callback, private val result: Ref.ObjectRef<ErrorMessage>) : DisposableObserver<VehicleResponseHolder>() {
    override fun onComplete() {
        Log.d("LoginModel", "Completed")
    }

    override fun onNext(vehicleResponse: VehicleResponseHolder) {
        // A null response, error or flag counts as not an error here. Once errorCode equals 200,
        // the error and message below are known to be non-null.
        if (vehicleResponse.response?.error?.isError != true) {
            if (vehicleResponse.response?.error?.message?.errorCode == 200
                    && !vehicleResponse.response!!.error!!.message!!.action!!) {
                listener.onFailed(vehicleResponse)
                return
            }
        }
        listener.onLoaded(vehicleResponse.response?.error ?: result.element)
    }

    override fun onError(e: Throwable) {
        x.b.a.a.a.C(e, "expection", "Error ", e, "LoginModel")
        if (e is RuntimeException
                || e is SocketTimeoutException
                || e is g0.j
                || e is IllegalStateException
                || e is JSONException || e is x.e.d.v_2) {
            result.element.message!!.userMessage = "Por favor, tente novamente!"
        }
        listener.onLoaded(result.element)
    }
}
