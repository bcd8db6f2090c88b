package app.map

import app.api.model.VehicleResponseHolder
import app.model.ErrorMessage
import app.model.Vehicle
import app.parking.model.VehicleType

interface MapUpdateListener {

    fun onItemsLoaded(vehicles: ArrayList<Vehicle>, type: VehicleType?)
    fun onDataLoaded(data: ErrorMessage)
    fun onError(response: VehicleResponseHolder)
    /**
     * visibility is a plain flag, not an Android View visibility constant.
     */
    fun setLoading(visibility: Boolean)

}
