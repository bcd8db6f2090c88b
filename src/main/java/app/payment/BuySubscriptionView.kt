/*
 * Presenter contract adding the purchase start call to a ScreenListener typed to LoadingView.
 */
package app.payment

import app.ui.base2.ScreenListener
import parking.request.PaymentRequest

interface BuySubscriptionView : ScreenListener<LoadingView> {
    fun startBuySubscription(request: PaymentRequest)
}
