/*
 * Drives a screen's debit requests: each request turns loading on in the view, then asks the
 * interactor to run it with the stored Context and this presenter as listener, keeping the
 * returned Disposable so reset can cancel it. Listener callbacks turn loading off and pass either
 * an error or the response to the view. The view must be attached through onSuccess and the
 * Context through onError before any request, because both fields are lateinit and reading them
 * earlier throws.
 */
package app.login

import android.content.Context
import app.api.model.DebitUrlResponseHolder
import app.model.ErrorMessage
import io.reactivex.disposables.CompositeDisposable
import parking.request.FormPaymentRequest
import parking.request.ParkingOrderRequest

class LoginPresenter : DebitoPresenter, DebitoListener {
    private val disposables = CompositeDisposable()
    private lateinit var interactor: DebitoInteractor
    private lateinit var view: DebitoView
    private lateinit var context: Context

    internal constructor(interactor: DebitoInteractor) {
        this.interactor = interactor
    }

    constructor()

    override fun reset() {
        disposables.clear()
    }

    override fun requestDebitoOperation(paymentForm: ParkingOrderRequest) {
        view.setLoading(true)
        disposables.add(interactor.requestDebitoOperation(context, paymentForm, this))
    }

    override fun requestDebitoUpdate(paymentForm: FormPaymentRequest) {
        view.setLoading(true)
        disposables.add(interactor.requestDebitoUpdate(context, paymentForm, this))
    }

    override fun onSuccess(view: DebitoView) {
        this.view = view
    }

    override fun onDebitoError(strError: ErrorMessage) {
        view.setLoading(false)
        view.onDataLoaded(strError)
    }

    override fun onDebitoResponse(response: Any) {
        view.setLoading(false)
        // The cast throws ClassCastException unless the interactor delivers a
        // DebitUrlResponseHolder.
        view.showDebitoResponse(response as DebitUrlResponseHolder)
    }

    override fun onError(context: Context) {
        this.context = context
    }
}
