package app.map

import app.model.Ticket
import app.parking.model.VehicleType
import app.prefs.AppPreferences
import app.ui.base2.ScreenListener
import app.vehicle.api.JourneyDetailsQuery
import app.vehicle.api.JourneyQuery

/**
 * Map screen contract, with MapUpdateListener as its ScreenListener type argument.
 */
interface MapView : ScreenListener<MapUpdateListener> {

    fun showRoutes(query: JourneyDetailsQuery)
    fun showMarkers(type: VehicleType, tickets: ArrayList<Ticket>, prefs: AppPreferences)
    fun showPlaces(query: JourneyQuery)


}
