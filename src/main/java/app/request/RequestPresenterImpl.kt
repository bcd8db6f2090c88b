/*
 * Connects RequestView and RequestInteractor. Each submission turns on the loading state and
 * registers the returned Disposable. Each callback turns loading off and passes the response or
 * the error to the view. The context and the view arrive through the ScreenListener methods
 * onError(Context) and onSuccess(RequestView), and both must run before any submit because these
 * fields are lateinit.
 */
package app.request

import android.content.Context
import app.api.model.ReleaseResponseHolder
import app.api.model.TicketsVehiclesResponseHolder
import app.model.ErrorMessage
import app.network.qr.QrTicketParams
import app.network.qr.UsageParams
import io.reactivex.disposables.CompositeDisposable

class RequestPresenterImpl : RequestPresenter, RequestInteractor.Callback {
    private val disposables: CompositeDisposable = CompositeDisposable()

    lateinit var context: Context
    private lateinit var view: RequestView

    private lateinit var interactor: RequestInteractor


    constructor()

    constructor(interactor: RequestInteractor) : this() {
        this.interactor = interactor
    }

    /**
     * Clearing disposes pending requests so their callbacks no longer reach the view, and the
     * container stays usable for later submits.
     */
    override fun reset() {
        disposables.clear()
    }


    override fun submitPrimary(request: UsageParams) {
        view.setLoading(true)
        disposables.add(interactor.submitPrimary(context, request, this))
    }

    override fun submitSecondary(request: QrTicketParams) {
        view.setLoading(true)
        disposables.add(interactor.submitSecondary(context, request, this))
    }

    override fun onSuccess(response: ReleaseResponseHolder) {

    }

    override fun onResponse(response: TicketsVehiclesResponseHolder) {
        view.setLoading(false)
        view.showResponse(response)
    }

    override fun onError(strError: ErrorMessage) {
        view.setLoading(false)
        view.onDataLoaded(strError)
    }

    override fun onError(context: Context) {
        this.context = context
    }

    override fun onSuccess(view: RequestView) {
        this.view = view
    }

}
