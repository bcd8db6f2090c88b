/*
 * Bridges VehicleView and VehicleInteractor. Each request shows the loading state, passes the
 * stored context and itself as Listener, and keeps the returned object in compositeDisposable.
 * Either outcome hides loading and shows the result or the error. The view and context arrive
 * through the ScreenListener callbacks onSuccess(view) and onError(context), which must run before
 * any request.
 */
package app.vehicle.list

import android.content.Context
import app.api.model.VehicleResponseHolder
import app.model.ErrorMessage
import app.vehicle.api.PlateQuery
import app.vehicle.api.VehicleDetailsQuery

class VehiclePresenterImpl () : VehiclePresenter,
    VehicleInteractor.Listener {

    lateinit var view: VehicleView
    private val compositeDisposable: z.a.k.a = z.a.k.a()
    private lateinit var vehicleInteractor: VehicleInteractor
    private lateinit var context: Context

    /**
     * Only this constructor sets vehicleInteractor; an instance made with the no-argument one
     * throws on any request.
     */
    constructor(vehicleInteractor: VehicleInteractor) : this() {
        this.vehicleInteractor = vehicleInteractor
    }

    override fun reset() {
        compositeDisposable.d()
    }

    override fun onSuccess(view: VehicleView) {
        this.view = view
    }

    override fun onSuccess(vehicleResponse: VehicleResponseHolder) {
        view.showLoading(false)
        view.showVehicle(vehicleResponse)
    }


    override fun onError(strError: ErrorMessage) {
        view.showLoading(false)
        view.showError(strError)
    }

    override fun onError(context: Context) {
        this.context = context
    }

    override fun deleteVehicle(deleteVehicleRequest: PlateQuery) {
        view.showLoading(true)
        compositeDisposable.c(vehicleInteractor
            .deleteVehicle(context, deleteVehicleRequest, this))
    }

    override fun addVehicle(creditCard: VehicleDetailsQuery) {
        view.showLoading(true)
        compositeDisposable.c(vehicleInteractor
            .addVehicle(context, creditCard, this))

    }

}
