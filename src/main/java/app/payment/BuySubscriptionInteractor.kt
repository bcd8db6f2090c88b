/*
 * Contract for buying a subscription: the call starts the request and returns a Disposable the
 * caller can use to cancel it, with the outcome arriving later through the callback as a response
 * or an ErrorMessage.
 */
package app.payment

import android.content.Context
import app.model.ErrorMessage
import app.api.model.BuySubscriptionResponse
import io.reactivex.disposables.Disposable
import parking.request.PaymentRequest

interface BuySubscriptionInteractor {

    interface BuySubscriptionCallback {
        fun onSuccess(response: BuySubscriptionResponse)
        fun onError(error: ErrorMessage)
    }

    fun buySubscription(
        context: Context,
        buyPassRequest: PaymentRequest,
        callBack: BuySubscriptionCallback
    ): Disposable
}
