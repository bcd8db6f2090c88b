/*
 * Contract for two network submissions, each returning a Disposable the caller can use to cancel
 * it. Results come back through one Callback that separates errors, success of the primary request
 * and responses to the secondary request.
 */
package app.request

import android.content.Context
import app.model.ErrorMessage
import app.api.model.ReleaseResponseHolder
import app.api.model.TicketsVehiclesResponseHolder
import app.network.qr.QrTicketParams
import app.network.qr.UsageParams
import io.reactivex.disposables.Disposable

interface RequestInteractor {
    fun submitPrimary(context: Context, request: UsageParams, listener: Callback): Disposable
    fun submitSecondary(context: Context, request: QrTicketParams, listener: Callback): Disposable

    interface Callback {
        fun onError(t: ErrorMessage)
        fun onSuccess(o: ReleaseResponseHolder)
        fun onResponse(t: TicketsVehiclesResponseHolder)
    }

}
