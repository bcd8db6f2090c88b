/*
 * Screen callbacks the presenter drives: the loading indicator, the vehicle response and error
 * display.
 */
package app.vehicle.list

import app.api.model.VehicleResponseHolder
import app.model.ErrorMessage

interface VehicleView {
    fun showError(error: ErrorMessage)

    fun showVehicle(vehicleResponse: VehicleResponseHolder)


    fun showLoading(showLoading: Boolean)
}
