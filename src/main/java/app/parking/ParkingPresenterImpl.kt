package app.parking

import android.content.Context
import app.api.model.BuyResponse
import app.api.model.ParkingOptionResponseHolder
import app.model.ErrorMessage
import gateway.request.VehicleRequestParams
import io.reactivex.disposables.CompositeDisposable

/**
 * setEnabled(true) while the request runs; the reply or the error sets it back to false.
 */
class ParkingPresenterImpl : ParkingPresenter, ProductCallback {

    private lateinit var interactor: ParkingInteractorImpl
    private lateinit var view: ParkingView
    private lateinit var context: Context
    private val disposables = CompositeDisposable()

    /**
     * Leaves interactor unset; assign it before registerRequest.
     */
    constructor()
    constructor(interactor: ParkingInteractorImpl) {
        this.interactor = interactor
    }

    override fun onSuccess(view: ParkingView) {
        this.view = view
    }

    override fun onError(context: Context) {
        this.context = context
    }

    override fun reset() {
        disposables.clear()
    }

    override fun registerRequest(request: VehicleRequestParams) {
        view.setEnabled(true)
        disposables.add(interactor.registerRequest(context, request, this))
    }

    override fun onResponse(response: BuyResponse) {
        view.setEnabled(false)
        view.onParkingResponse(response)
    }

    override fun onError(strError: ErrorMessage) {
        view.setEnabled(false)
        view.onDataLoaded(strError)
    }

    // The activation reply carries no payment options.
    override fun onSuccess(response: ParkingOptionResponseHolder) {}
}
