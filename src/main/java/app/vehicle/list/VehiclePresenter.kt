/*
 * Presenter for vehicle deletion and addition, bound to a VehicleView through ScreenListener.
 */
package app.vehicle.list

import app.ui.base2.ScreenListener
import app.vehicle.api.PlateQuery
import app.vehicle.api.VehicleDetailsQuery

interface VehiclePresenter : ScreenListener<VehicleView> {

    fun deleteVehicle(deleteVehicleRequest: PlateQuery)

    fun addVehicle(creditCard: VehicleDetailsQuery)
}
