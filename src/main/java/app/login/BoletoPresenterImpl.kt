/*
 * Connects a BoletoView to a BoletoInteractor and acts as the interactor's listener, turning the
 * view's loader on before each request and off when it ends. The interactor, view and context are
 * lateinit. The interactor constructor, onSuccess and onError must therefore all run before
 * requestBoleto, or a property access throws.
 */
package app.login

import android.content.Context
import app.api.model.BoletoResponseHolder
import app.model.ErrorMessage
import io.reactivex.disposables.CompositeDisposable
import token.request.TokenRequest

class BoletoPresenterImpl : BoletoPresenter, BoletoListener {

    private lateinit var interactor: BoletoInteractor
    private lateinit var view: BoletoView
    private lateinit var context: Context
    private val disposables = CompositeDisposable()

    constructor()
    constructor(interactor: BoletoInteractor) {
        this.interactor = interactor
    }

    /**
     * clear disposes in-flight requests, so their callbacks no longer reach the view, but leaves
     * the composite usable for later requests.
     */
    override fun reset() {
        disposables.clear()
    }

    override fun onSuccess(view: BoletoView) {
        this.view = view
    }

    override fun onError(context: Context) {
        this.context = context
    }

    override fun requestBoleto(request: TokenRequest) {
        view.setLoading(true)
        disposables.add(interactor.requestBoleto(context, request, this))
    }

    override fun onBoletoResponseFailed(boletoResponseHolder: BoletoResponseHolder) {
        view.setLoading(false)
        view.showBoletoResponse(boletoResponseHolder)
    }

    override fun onBoletoError(errorMessage: ErrorMessage) {
        view.setLoading(false)
        view.onDataLoaded(errorMessage)
    }
}
