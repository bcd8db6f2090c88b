package app.parking

import app.api.model.BuyResponse
import app.api.model.ParkingOptionResponseHolder
import app.model.ErrorMessage

/**
 * onSuccess carries the payment options, onResponse the started parking.
 */
interface ProductCallback {
    fun onSuccess(response: ParkingOptionResponseHolder)
    fun onResponse(response: BuyResponse)
    fun onError(strError: ErrorMessage)
}
