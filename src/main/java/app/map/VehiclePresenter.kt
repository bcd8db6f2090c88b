/*
 * Connects a MapUpdateListener view to a MapDataSource and receives its callbacks. onSuccess must
 * set the view and onError must set the context before showPlaces, showRoutes or showMarkers run,
 * because these read lateinit fields. The two fetch calls turn the loading indicator on and keep
 * their Disposables in one CompositeDisposable, and onLoaded turns the indicator off.
 */
package app.map

import android.annotation.SuppressLint
import android.content.Context
import app.api.model.VehicleResponseHolder
import app.model.ErrorMessage
import app.model.Ticket
import app.model.Vehicle
import app.parking.model.VehicleType
import app.prefs.AppPreferences
import app.vehicle.api.JourneyDetailsQuery
import app.vehicle.api.JourneyQuery
import io.reactivex.disposables.CompositeDisposable

class VehiclePresenter() : MapView, MapDataSource.Callback {
    private var disposables = CompositeDisposable()
    lateinit var view: MapUpdateListener
    lateinit var context: Context
    private lateinit var interactor: MapDataSource

    constructor(interactor: MapDataSource) : this() {
        this.interactor = interactor
    }

    override fun reset() {
        // A disposed CompositeDisposable disposes any later add at once, so requests started after
        // reset are cancelled immediately.
        disposables.dispose()
    }

    override fun onSuccess(view: MapUpdateListener) {
        this.view = view
    }

    /**
     * Both network observers end here for error and default results. onFailed passes the raw
     * holder to the view instead.
     */
    override fun onLoaded(strError: ErrorMessage) {
        view.setLoading(false)
        view.onDataLoaded(strError)
    }

    fun showVehicles(response: ArrayList<Vehicle>, vehicleEnum: VehicleType) {
        view.onItemsLoaded(response, vehicleEnum)
    }

    override fun onError(context: Context) {
        this.context = context
    }

    override fun showRoutes(request: JourneyDetailsQuery) {
        view.setLoading(true)
        disposables.add(interactor.fetchRoutes(context, request, this))
    }

    @SuppressLint("CheckResult")
    override fun showMarkers(vehicleEnum: VehicleType, tickets: ArrayList<Ticket>, appPreferenceHelper: AppPreferences) {
        interactor.dispatchUpdate(context, tickets, appPreferenceHelper, vehicleEnum, this)
    }

    override fun onFailed(response: VehicleResponseHolder) {
        view.onError(response)
    }

    override fun showPlaces(request: JourneyQuery) {
        view.setLoading(true)
        disposables.add(interactor.fetchPlaces(context, request, this))
    }

}
