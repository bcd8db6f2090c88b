/*
 * Declares three network fetches. Each takes a context, a request-parameter object and a Callback,
 * and returns a Disposable that stops delivery. Each result or failure comes back through exactly
 * one of the Callback's three methods.
 */
package app.openrate

import android.content.Context
import app.model.ErrorMessage
import app.request.vehicle.CardParams
import app.request.vehicle.DeviceParams
import app.request.vehicle.VehicleLocationParams
import io.reactivex.disposables.Disposable

interface RateInteractor {

    fun fetchOpenRates(context: Context, request: CardParams, listener: RateInteractor.Callback) : Disposable
    fun fetchRecover(context: Context, request: DeviceParams, listener: RateInteractor.Callback) : Disposable
    fun fetchRates(context: Context, request: VehicleLocationParams, listener: RateInteractor.Callback) : Disposable

    /**
     * onResponse gets the response holder typed as Any, so the receiver checks its type.
     */
    interface Callback {
        fun onResponse(response: Any)
        fun onError(error: ErrorMessage)
        fun onBlocked(error: ErrorMessage)
    }
}
