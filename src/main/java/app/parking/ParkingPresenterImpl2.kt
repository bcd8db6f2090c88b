/*
 * Presenter that starts parking requests through a ProductInteractor and forwards each
 * ProductCallback result to the stored ProductView. The view comes in through
 * onSuccess(ProductView) and the context through onError(Context). Both are lateinit, like the
 * interactor, so all three must be set before a request or callback.
 */
package app.parking

import android.content.Context
import app.api.model.BuyResponse
import app.api.model.ParkingOptionResponseHolder
import app.model.ErrorMessage
import app.request.parking.LocationRequest2
import app.request.parking.ParkingStartRequest

class ParkingPresenterImpl2 : ProductPresenter, ProductCallback {

    lateinit var context: Context
    lateinit var interactor: ProductInteractor
    lateinit var view: ProductView
    @JvmField val disposables = z.a.k.a()

    constructor(interactor: ProductInteractor) {
        this.interactor = interactor
    }

    constructor()

    override fun onSuccess(view: ProductView) {
        this.view = view
    }

    /**
     * activateRequest takes a LocationRequest2 and calls registerProduct. The setEnabled(true)
     * here is undone by setEnabled(false) in each result callback.
     */
    override fun activateRequest(productRequest: LocationRequest2) {
        view.setEnabled(true)
        disposables.c(interactor.registerProduct(context, productRequest, this@ParkingPresenterImpl2))
    }

    /**
     * registerRequest takes a ParkingStartRequest and calls activateProduct, whose result comes
     * back through onResponse.
     */
    override fun registerRequest(productRequest: ParkingStartRequest) {
        view.setEnabled(true)
        disposables.c(interactor.activateProduct(context, productRequest, this@ParkingPresenterImpl2))
    }

    override fun onError(strError: ErrorMessage) {
        view.setEnabled(false)
        view.onDataLoaded(strError)
    }

    override fun onSuccess(response: ParkingOptionResponseHolder) {
        view.setEnabled(false)
        view.showSuccess(response)
    }


    override fun onResponse(response: BuyResponse) {
        view.setEnabled(false)
        view.showResponse(response)
    }

    override fun onError(context: Context) {
        this.context = context
    }
}
