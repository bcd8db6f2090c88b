/*
 * Starts the station and favorites web requests and wires each one to an observer that reports to
 * a StationCallback. Each method builds a fresh error holder with a default alert title and
 * message, and a StationApi from RetrofitProvider. Each also builds a parameter map from a service
 * code, the request's own map and a checksum, then subscribes on the io scheduler. The observer is
 * returned as the Disposable, so disposing it stops delivery. loadStations and
 * loadStationsWithFallback send the same ws28 request and differ only in their observer.
 */
package app.api.stations

import android.content.Context
import app.model.ApiError
import app.model.ErrorMessage
import network.client.RetrofitProvider
import app.network.station.StationApi
import app.network.station.StationLikeParams
import app.network.station.StationLocationParams
import app.forms.RequestUtils
import com.android.tools.r8.GeneratedOutlineSupport
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref

class StationRequestsImpl : StationRequests {

  override fun loadStations(context: Context, request: StationLocationParams, listener: StationCallback): Disposable {
    // Created per call and handed to the observer, which reports it, and may rewrite its
    // userMessage, when the response has no error of its own.
    val holder = Ref.ObjectRef<ErrorMessage>()
    val errorMessage = ErrorMessage()
    val message = ApiError()
    message.userTitle = "Alerta"
    message.userMessage = "Por favor, tente novamente!"

    errorMessage.message = message

    holder.element = errorMessage

    val api = RetrofitProvider(context).retrofit.create(StationApi::class.java)
    val params = GeneratedOutlineSupport.p("ws28")
    // putAll overwrites any key already in params with the request's value.
    params.putAll(request.map)

    val query = RequestUtils.getQuery(params)
    // The checksum is computed over the query before it is added, so it covers every other
    // parameter but not itself. Adding it first would change the very query it is computed from.
    val checksum = RequestUtils.getCheckSumString(query)

    params["checksum"] = checksum

    // Delivers the results on the main thread
    val call = GeneratedOutlineSupport.m(api.getStationStatus(params)
        .subscribeOn(Schedulers.io()), "RetrofitApi(context)\n   \u2026dSchedulers.mainThread())")

    // A DisposableObserver receives its Disposable on subscribe, which is why returning it lets
    // the caller cancel this call.
    val observer = StationsObserver(listener, holder, context)

    call.subscribe(observer)

    return observer
  }

  override fun loadStationsWithFallback(context: Context, request: StationLocationParams, listener: StationCallback): Disposable {
    val holder = Ref.ObjectRef<ErrorMessage>()
    val errorMessage = ErrorMessage()
    val message = ApiError()
    message.userTitle = "Alerta"
    message.userMessage = "Por favor, tente novamente!"

    errorMessage.message = message

    holder.element = errorMessage

    val api = RetrofitProvider(context).retrofit.create(StationApi::class.java)
    val params = GeneratedOutlineSupport.p("ws28")
    params.putAll(request.map)

    val query = RequestUtils.getQuery(params)
    val checksum = RequestUtils.getCheckSumString(query)

    params["checksum"] = checksum

    val call = GeneratedOutlineSupport.m(api.getStationStatus(params)
        .subscribeOn(Schedulers.io()), "RetrofitApi(context)\n   \u2026dSchedulers.mainThread())")

    val observer = StationsFallbackObserver(listener, holder, context)

    call.subscribe(observer)

    return observer
  }

  override fun loadFavorites(context: Context, request: StationLikeParams, listener: StationCallback): Disposable {
    val holder = Ref.ObjectRef<ErrorMessage>()
    val errorMessage = ErrorMessage()
    val message = ApiError()
    message.userTitle = "Alerta"
    message.userMessage = "Por favor, tente novamente!"

    errorMessage.message = message

    holder.element = errorMessage

    val api = RetrofitProvider(context).retrofit.create(StationApi::class.java)
    // These are the same steps as loadStations, but with ws41, getStationInfo and
    // FavoritesObserver.
    val params = GeneratedOutlineSupport.p("ws41")
    params.putAll(request.map)

    val query = RequestUtils.getQuery(params)
    val checksum = RequestUtils.getCheckSumString(query)

    params["checksum"] = checksum

    val call = GeneratedOutlineSupport.m(api.getStationInfo(params)
        .subscribeOn(Schedulers.io()), "RetrofitApi(context)\n   \u2026dSchedulers.mainThread())")

    val observer = FavoritesObserver(listener, holder, context)

    call.subscribe(observer)

    return observer
  }
}
