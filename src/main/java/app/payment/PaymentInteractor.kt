/*
 * Contract for the payment request: the call starts it and returns a Disposable for cancelling,
 * with the outcome delivered later through the callback as a PaymentResponse or an ErrorMessage.
 */
package app.payment

import android.content.Context
import app.api.model.PaymentResponse
import app.model.ErrorMessage
import app.request.payment.PaymentParams
import io.reactivex.disposables.Disposable

interface PaymentInteractor {

    interface PaymentCallback {
        fun onSuccess(response: PaymentResponse)
        fun onError(error: ErrorMessage)
    }

    fun requestPayment(context: Context, paymentForm: PaymentParams, callBack: PaymentCallback): Disposable
}
