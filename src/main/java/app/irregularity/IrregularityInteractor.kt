/*
 * Contract for sending SessionParams and reporting either an IrregularityResponseHolder or an
 * ErrorMessage through IrregularityCallback. The returned z.a.k.b is kept by the caller, and each
 * request ends in one callback.
 */
package app.irregularity

import android.content.Context
import app.api.model.IrregularityResponseHolder
import app.model.ErrorMessage
import app.request.vehicle.SessionParams

interface IrregularityInteractor {
    fun requestIrregularity(context: Context, request: SessionParams, listener: IrregularityInteractor.IrregularityCallback): z.a.k.b

    interface IrregularityCallback {
        fun onSuccess(response: IrregularityResponseHolder)
        fun onError(strError: ErrorMessage)
    }
}
