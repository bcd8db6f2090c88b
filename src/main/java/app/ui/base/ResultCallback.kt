package app.ui.base

import app.model.BikeStation
import app.model.Ticket
import app.model.Vehicle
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

    // The map card buttons, each an operation on its card's item.
    fun onStationClick(station: BikeStation) = onResultReceived(station, TicketOperation.LIST_STATION_BIKE)
    fun onWithdraw(station: BikeStation) = onResultReceived(station, TicketOperation.RETIRAR_STATION_BIKE)
    fun onReserve(station: BikeStation) = onResultReceived(station, TicketOperation.RESERVAR_STATION_BIKE)
    fun onFavoriteClick(station: BikeStation, favorite: Boolean) = onStateChanged(favorite, station)
    fun onBuyTicket(ticket: Ticket) = onResultReceived(ticket, TicketOperation.BUY_PASS)
    fun onUnlockNewBike(ticket: Ticket) = onResultReceived(ticket, TicketOperation.UNLOCK)
    fun onGiveBack(vehicle: Vehicle) = onResultReceived(vehicle, TicketOperation.FINISH)
    fun onUnlock(vehicle: Vehicle) = onResultReceived(vehicle, TicketOperation.UNLOCK_BLUETOOTH)
}
