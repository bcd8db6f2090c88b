/*
 * Connects a StationView to a StationRequests interactor. Each load shows the loading state and
 * keeps the returned disposable. Each callback hides the loading state and then forwards the
 * result or error to the view. onSuccess and onError must run before any load, because every load
 * uses the view and the context they store.
 */
package app.api.stations

import android.content.Context
import app.api.model.StationResponseHolder
import app.model.ErrorMessage
import app.network.station.StationLikeParams
import app.network.station.StationLocationParams
import io.reactivex.disposables.CompositeDisposable

/**
 * The no-argument constructor leaves the interactor unset, so only the secondary constructor
 * produces a presenter that can load.
 */
class BikeStationPresenterImpl() : StationPresenter, StationCallback {
    private lateinit var view: StationView
    private lateinit var context: Context
    private lateinit var interactor: StationRequests
    private val disposables = CompositeDisposable()

    constructor(interactor: StationRequests) : this() {
        this.interactor = interactor
    }

    override fun onSuccess(mvpView: StationView) {
        view = mvpView as StationView
    }

    override fun onError(context: Context) {
        this.context = context
    }

    override fun loadStations(request: StationLocationParams) {
        view.setLoading(true)
        // Uses the fallback variant, while refreshStations calls the plain loadStations request.
        disposables.add(interactor.loadStationsWithFallback(context, request, this))
    }

    override fun refreshStations(request: StationLocationParams) {
        view.setLoading(true)
        disposables.add(interactor.loadStations(context, request, this))
    }

    override fun loadFavorites(request: StationLikeParams) {
        view.setLoading(true)
        disposables.add(interactor.loadFavorites(context, request, this))
    }

    /* Request Callbacks */
    override fun onStationsLoaded(response: Any) {
        view.setLoading(false)
        // The response arrives untyped, and anything other than a StationResponseHolder fails the
        // cast.
        view.showStations(response as StationResponseHolder)
    }

    override fun onResponseReceived(response: Any) {
        view.setLoading(false)
        view.showFavorites(response as StationResponseHolder)
    }

    override fun onRequestError(strError: ErrorMessage) {
        view.setLoading(false)
        view.onDataLoaded(strError)
    }

    override fun onAlertError(error: ErrorMessage) {
        view.setLoading(false)
        view.onError(error)
    }

    override fun reset() {
        // clear disposes the pending requests but keeps the container usable for later loads.
        disposables.clear()
    }
}
