/*
 * Receives the observers' outcomes. onStationsLoaded comes only from StationsFallbackObserver, and
 * onResponseReceived comes from the other two.
 */
package app.api.stations

import app.model.ErrorMessage

interface StationCallback {

    fun onRequestError(error: ErrorMessage)

    fun onAlertError(error: ErrorMessage)

    fun onStationsLoaded(response: Any)

    fun onResponseReceived(response: Any)
}
