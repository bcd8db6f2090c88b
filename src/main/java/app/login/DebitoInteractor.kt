/*
 * Starts the two debit requests, an update from form payment data and an operation from a parking
 * order, both reporting to one DebitoListener.
 */
package app.login

import android.content.Context
import io.reactivex.disposables.Disposable
import parking.request.FormPaymentRequest
import parking.request.ParkingOrderRequest

interface DebitoInteractor {
    fun requestDebitoUpdate(context: Context, request: FormPaymentRequest, listener: DebitoListener): Disposable
    fun requestDebitoOperation(context: Context, request: ParkingOrderRequest, listener: DebitoListener): Disposable
}
