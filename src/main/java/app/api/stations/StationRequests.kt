/*
 * Starts station and favorites requests, each reporting to the given StationCallback.
 * StationRequestsImpl implements it, and the returned Disposable lets the caller stop delivery to
 * that callback.
 */
package app.api.stations

import android.content.Context
import app.network.station.StationLikeParams
import app.network.station.StationLocationParams
import io.reactivex.disposables.Disposable

interface StationRequests {

  fun loadStations(context: Context, request: StationLocationParams, listener: StationCallback): Disposable

  fun loadStationsWithFallback(context: Context, request: StationLocationParams, listener: StationCallback): Disposable

  fun loadFavorites(context: Context, request: StationLikeParams, listener: StationCallback): Disposable
}
