/*
 * Screen contract for showing station and favorite responses, a loading indicator and ErrorMessage
 * results.
 */
package app.api.stations

import app.model.ErrorMessage
import app.api.model.StationResponseHolder

interface StationView {

    fun showStations(response: StationResponseHolder)

    fun onDataLoaded(response: ErrorMessage)

    fun setLoading(enabled: Boolean)

    fun onError(alertMessage: ErrorMessage)

    fun showFavorites(response: StationResponseHolder)
}
