package app.parking

import app.api.model.BuyResponse
import app.api.model.ParkingOptionResponseHolder
import app.model.ErrorMessage

/**
 * View of the newer parking flow: setEnabled(true) while a request runs, then the payment
 * options (showSuccess), the started parking (showResponse) or the error.
 */
interface ProductView {
    fun setEnabled(enable: Boolean)
    fun onDataLoaded(error: ErrorMessage)
    fun showSuccess(response: ParkingOptionResponseHolder)
    fun showResponse(response: BuyResponse)
}
