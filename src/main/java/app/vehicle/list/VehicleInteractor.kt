/*
 * Declares the vehicle delete and add requests; each answers through a Listener and returns a
 * z.a.k.b.
 */
package app.vehicle.list

import android.content.Context
import app.api.model.VehicleResponseHolder
import app.model.ErrorMessage
import app.vehicle.api.PlateQuery
import app.vehicle.api.VehicleDetailsQuery

interface VehicleInteractor {
    /**
     * Gets the server response, or an ErrorMessage from a server error or a failed call.
     */
    interface Listener {

        fun onSuccess(response: VehicleResponseHolder)

        fun onError(error: ErrorMessage)
    }

    fun deleteVehicle(
        context: Context,
        deleteVehicleRequest: PlateQuery, callback: Listener
    ): z.a.k.b

    fun addVehicle(
        context: Context,
        createCard: VehicleDetailsQuery,
        callback: Listener
    ): z.a.k.b
}
