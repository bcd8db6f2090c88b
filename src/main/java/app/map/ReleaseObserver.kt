/*
 * Routes the plate-query result started by fetchRoutes to MapDataSource.Callback, with a plain
 * ErrorMessage as the fallback instead of a Ref. Unlike FinishObserver, only errorCode and isError
 * decide the outcome, and action is never read.
 */
package app.map

import app.api.model.VehicleResponseHolder
import app.model.ErrorMessage
import io.reactivex.observers.DisposableObserver
import org.json.JSONException
import java.net.SocketTimeoutException

internal class ReleaseObserver(private val listener: MapDataSource.Callback, private val result: ErrorMessage) : DisposableObserver<VehicleResponseHolder>() {
    override fun onComplete() {}
    override fun onNext(response: VehicleResponseHolder) {
        // Codes other than 200 forward the error object, or result if it is absent. With 200,
        // isError true goes to onLoaded and false to onFailed.
        if (response.response?.error?.message?.errorCode != 200) {
            listener.onLoaded(response.response?.error ?: result)
        } else {
            if (response.response!!.error!!.isError) {
                listener.onLoaded(response.response!!.error!!)
            } else {
                listener.onFailed(response)
            }
        }
    }

    override fun onError(e: Throwable) {
        x.b.a.a.a.C(e, "expection", "Error ", e, "LoginModel")
        if (e is RuntimeException
                || e is SocketTimeoutException
                || e is g0.j
                || e is IllegalStateException
                || e is JSONException || e is x.e.d.v_2) {
            // Only the listed exception types overwrite the user message. Any other throwable
            // still reaches onLoaded with result as fetchRoutes built it.
            result.message!!.userMessage = "Por favor, tente novamente!"
        }
        listener.onLoaded(result)
    }
}
