/*
 * Presenter contract for the two debit requests; setContext forwards to onError, the
 * ScreenListener method that takes a Context.
 */
package app.login

import android.content.Context
import app.ui.base2.ScreenListener
import parking.request.FormPaymentRequest
import parking.request.ParkingOrderRequest

interface DebitoPresenter : ScreenListener<DebitoView> {
    fun requestDebitoOperation(request: ParkingOrderRequest)
    fun requestDebitoUpdate(request: FormPaymentRequest)

    fun setContext(context: Context) = onError(context)
}
