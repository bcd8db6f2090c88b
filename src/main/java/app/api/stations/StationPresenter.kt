/*
 * Screen-side entry points for loading and refreshing stations and loading favorites.
 * ScreenListener adds attaching a StationView and reset.
 */
package app.api.stations

import app.network.station.StationLikeParams
import app.network.station.StationLocationParams
import app.ui.base2.ScreenListener

interface StationPresenter : ScreenListener<StationView> {
    fun loadStations(request: StationLocationParams)
    fun loadFavorites(request: StationLikeParams)
    fun refreshStations(request: StationLocationParams)
}
