package app.ui.base

import app.model.BikeStation
import app.parking.model.TicketOperation

/**
 * Generic interface for result callback.
 */
interface ResultCallback {
    /**
     * Callback method for returning data.
     *
     * @param data      The data returned.
     * @param operation The operation responsible for returning the data.
     */
    fun onResultReceived(data: Any?, operation: TicketOperation?)

    /**
     * Callback method for returning a state change.
     *
     * @param result The result.
     * @param bikeStation The bike station object.
     */
    fun onStateChanged(result: Boolean, bikeStation: BikeStation?)
}
