/*
 * Declares builders for six screens, each taking a Context, a request-params type and a
 * ScreenListener, and returning a nullable b, so callers must handle no screen; list and detail
 * screens share PositionRateParams.
 */
package app.openrate

import android.content.Context
import app.api.model.RateResponse
import app.model.ErrorMessage
import app.network.ticket.AccordingRateParams
import app.network.ticket.FirebaseTokenParams
import app.network.ticket.PositionRateParams
import app.network.ticket.RateParams
import app.network.ticket.RenewParams
import z.a.k.b

interface ScreenFactory {

    fun createListScreen(context: Context, params: PositionRateParams, listener: ScreenListener): b?
    fun createCardScreen(context: Context, params: RenewParams, listener: ScreenListener): b?
    fun createAmountScreen(context: Context, params: RateParams, listener: ScreenListener): b?
    fun createDateScreen(context: Context, params: AccordingRateParams, listener: ScreenListener): b?
    fun createDetailScreen(context: Context, params: PositionRateParams, listener: ScreenListener): b?
    fun createSummaryScreen(context: Context, params: FirebaseTokenParams, listener: ScreenListener): b?

    interface ScreenListener {
        // Both intermediate steps and failures arrive as an ErrorMessage, while only onComplete
        // delivers the final RateResponse.
        fun onNext(error: ErrorMessage)
        fun onError(error: ErrorMessage)
        fun onComplete(payload: RateResponse)
    }
}
