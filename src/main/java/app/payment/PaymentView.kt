/*
 * What the payment screen must show: a loading state, an error, or the payment result.
 */
package app.payment

import app.api.model.PaymentResponse
import app.model.ErrorMessage

interface PaymentView {
    fun onDataLoaded(strError: ErrorMessage)
    fun setLoading(isLoading: Boolean)
    fun showPaymentResult(response: PaymentResponse)
}
