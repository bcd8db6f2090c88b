/*
 * Defines map data loading as two query fetches and a ticket dispatch for a vehicle type, each
 * reporting to a Callback.
 */
package app.map

import android.content.Context
import app.api.model.VehicleResponseHolder
import app.model.ErrorMessage
import app.model.Ticket
import app.parking.model.VehicleType
import app.prefs.AppPreferences
import app.vehicle.api.JourneyDetailsQuery
import app.vehicle.api.JourneyQuery
import io.reactivex.disposables.Disposable

/**
 * Map data loading. Fetches return a Disposable for cancelling. dispatchUpdate returns
 * nothing and reports only through callback.
 */
interface MapDataSource {

    /**
     * One callback type serves all three operations, so a caller that shares one Callback between
     * them cannot tell from the callback which operation finished.
     */
    interface Callback {
        fun onLoaded(response: ErrorMessage)
        fun onFailed(errorHolder: VehicleResponseHolder)
    }

    fun fetchRoutes(context: Context, query: JourneyDetailsQuery, callback: Callback): Disposable
    fun fetchPlaces(context: Context, query: JourneyQuery, callback: Callback): Disposable
    fun dispatchUpdate(context: Context, tickets: ArrayList<Ticket>, prefs: AppPreferences, type: VehicleType, callback: Callback)

}
