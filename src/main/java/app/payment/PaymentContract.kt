/*
 * Presenter contract adding the payment start call to a ScreenListener typed to PaymentView.
 */
package app.payment

import app.request.payment.PaymentParams
import app.ui.base2.ScreenListener

interface PaymentContract : ScreenListener<PaymentView> {
    fun startPayment(paymentForm: PaymentParams)
}
