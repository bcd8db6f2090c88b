/*
 * Bridges RateView and RateInteractor. Each request method shows progress, starts a fetch with
 * itself as the Callback and keeps the returned Disposable. The callbacks then undo the progress
 * state and pass the result or error to the view.
 */
package app.openrate

import android.content.Context
import app.api.model.OpenRatesResponseHolder
import app.api.model.RateResponseHolder
import app.model.ErrorMessage
import app.request.vehicle.CardParams
import app.request.vehicle.DeviceParams
import app.request.vehicle.VehicleLocationParams
import io.reactivex.disposables.CompositeDisposable

class RatePresenterImpl : RatePresenter, RateInteractor.Callback {

    /**
     * The interactor comes only from the second constructor, the view from onSuccess and the
     * context from onError(context). All three must be set before a request method runs, or
     * UninitializedPropertyAccessException is thrown.
     */
    private lateinit var interactor: RateInteractor
    private lateinit var context: Context

    private val disposables = CompositeDisposable()
    private lateinit var view: RateView


    constructor()

    constructor(interactor: RateInteractor) {
        this.interactor = interactor
    }

    /**
     * clear disposes every in-flight fetch so no callback reaches the view, and it leaves the
     * composite usable for later requests.
     */
    override fun reset() {
        disposables.clear()
    }

    /**
     * The ScreenListener callback; it stores the view.
     */
    override fun onSuccess(view: RateView) {
        this.view = view
    }

    override fun onError(context: Context) {
        this.context = context
    }

    override fun openRates(request: CardParams) {
        view.setLoading(true)
        disposables.add(interactor.fetchOpenRates(context, request, this))
    }

    override fun recover(request: DeviceParams) {
        view.setLoading(true)
        disposables.add(interactor.fetchRecover(context, request, this))
    }

    /**
     * loadRates pairs setEnabled(true) here with setEnabled(false) in onResponse, while the other
     * two requests pair setLoading.
     */
    override fun loadRates(request: VehicleLocationParams) {
        view.setEnabled(true)
        disposables.add(interactor.fetchRates(context, request, this))
    }

    override fun onResponse(response: Any) {
        // Only RatesObserver casts to RateResponseHolder; openRates and recover both deliver
        // OpenRatesResponseHolder, so they share the else branch.
        if(response is RateResponseHolder){
            view.setEnabled(false)
            view.showRates(response)
        }else{
            view.setLoading(false)
            view.showOpenRates(response as OpenRatesResponseHolder)
        }

    }

    override fun onBlocked(error: ErrorMessage) {
        view.setLoading(false)
        view.showErrorDialog(error)
    }

    /**
     * Both progress states are reset because this path can be reached from any of the three
     * requests.
     */
    override fun onError(error: ErrorMessage) {
        view.setLoading(false)
        view.setEnabled(false)
        view.onDataLoaded(error)


    }
}
