/*
 * When run, redraws two station markers on the host map fragment: the pending station's marker
 * with the final createStationMarker flag false, and the selected station's marker with it true,
 * both labelled as the current filter icon requires. Both stations are matched by stationId
 * against the stored station list, and the same index is used into the host's filteredStations, so
 * that list must hold one Marker for each station in the same order. Any failure while redrawing
 * is logged and dropped.
 */
package app.map

import android.util.Log
import app.map.marker.createStationMarker
import br.com.renvavex.mobfacil.R
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker

class MarkerRefresher(private val host: MapFragment): Runnable {

    override fun run() {
        // With no stored station list, nothing is redrawn.
        val stations = host.appPreferenceHelper.stations.response?.stations
        if (stations != null) {
            // indexOfFirst gives -1 when the pending station is null or when no listed station has
            // its id.
            val indexLastStationSelected = stations.indexOfFirst { station ->
                host.pendingStation?.stationId == station.stationId
            }
            val indexSelectedStation = stations.indexOfFirst { station ->
                host.selectedStation?.stationId == station.stationId
            }
            try {
                // An unmatched or missing pending or selected station has no marker, so its
                // icon is left as it is.
                val lastStationMarker = if (indexLastStationSelected == -1 ) null else host.filteredStations[indexLastStationSelected] as Marker
                val selectedStationMarker = if (indexSelectedStation == -1) null else host.filteredStations[indexSelectedStation] as Marker
                // The label depends on the filter icon: the bikes filter shows availableSpot, the
                // vacancies filter shows bikeQuantity, and the station-number filter shows
                // stationId.
                when (host.filterIconRes) {
                    R.drawable.map_icon_filter_bikes -> {
                        lastStationMarker?.setIcon(BitmapDescriptorFactory.fromBitmap(host.pendingStation?.let {
                            createStationMarker(host.requireActivity(), it, host.pendingStation?.availableSpot.toString(), false)
                        }))
                        selectedStationMarker?.setIcon(BitmapDescriptorFactory.fromBitmap(host.selectedStation?.let {
                            createStationMarker(host.requireActivity(), it,
                                host.selectedStation?.availableSpot.toString(), true)
                        }))
                    }
                    R.drawable.map_icon_filter_vacancies -> {
                        lastStationMarker?.setIcon(BitmapDescriptorFactory.fromBitmap(host.pendingStation?.let {
                            createStationMarker(host.requireActivity(), it, host.pendingStation?.bikeQuantity.toString(), false)
                        }))
                        selectedStationMarker?.setIcon(BitmapDescriptorFactory.fromBitmap(host.selectedStation?.let {
                            createStationMarker(host.requireActivity(), it,
                                host.selectedStation?.bikeQuantity.toString(), true)
                        }))
                    }
                    R.drawable.map_icon_filter_number_station -> {
                        lastStationMarker?.setIcon(BitmapDescriptorFactory.fromBitmap(host.pendingStation?.let {
                            createStationMarker(host.requireActivity(), it, host.pendingStation?.stationId.toString(), false)
                        }))
                        // A safe call on a null receiver skips its argument, so the non-null
                        // assertions run only after a marker was found for the selected station.
                        selectedStationMarker?.setIcon(BitmapDescriptorFactory.fromBitmap(
                            createStationMarker(host.requireActivity(), host.selectedStation!!, host.selectedStation!!.stationId.toString(), true)
                        ))
                    }
                    else -> {
                        // Other filter icons label both stations by stationId and pass false for
                        // both markers, unlike the branches above.
                        lastStationMarker?.setIcon(BitmapDescriptorFactory.fromBitmap(host.pendingStation?.let {
                            createStationMarker(host.requireActivity(), it, host.pendingStation?.stationId.toString(), false)
                        }))
                        selectedStationMarker?.setIcon(BitmapDescriptorFactory.fromBitmap(host.selectedStation?.let {
                            createStationMarker(host.requireActivity(), it, host.selectedStation?.stationId.toString(), false)
                        }))
                    }
                }
            } catch (e: Exception) {
                // Catches an index beyond filteredStations, a non-Marker element or a failed
                // assertion. The pending marker may already have been redrawn by then, and the
                // error is only logged.
                Log.e("Error", "Algum erro", e)
            }
        }
    }

}
