/*
 * Wires a BuyPassView to a BuyPassInteractor and serves as its listener, showing a loader while a
 * request runs. The interactor, view and context are lateinit. Construction with an interactor,
 * onSuccess and onError must all come before requestBuyPass, or a property access throws.
 */
package app.login

import android.content.Context
import app.api.model.ApiResponse
import app.cards.request.CardTokenParams
import app.model.ErrorMessage
import io.reactivex.disposables.CompositeDisposable

class BuyPassPresenterImpl : BuyPassPresenter, BuyPassListener {

    private lateinit var interactor: BuyPassInteractor
    private lateinit var view: BuyPassView
    private lateinit var context: Context
    private val disposables = CompositeDisposable()

    constructor()
    constructor(interactor: BuyPassInteractor) {
        this.interactor = interactor
    }

    /**
     * clear disposes running requests yet leaves the composite open for new ones.
     */
    override fun reset() {
        disposables.clear()
    }

    override fun onSuccess(view: BuyPassView) {
        this.view = view
    }

    override fun onError(context: Context) {
        this.context = context
    }

    override fun requestBuyPass(request: CardTokenParams) {
        view.setLoading(true)
        disposables.add(interactor.requestBuyPass(context, request, this))
    }

    override fun onBuyPassResponse(apiResponse: Any) {
        view.setLoading(false)
        // The cast holds because BuyPassCallback passes its ApiResponse here.
        view.showBuyPassResponse(apiResponse as ApiResponse)
    }

    override fun onBuyPassError(errorMessage: ErrorMessage) {
        view.setLoading(false)
        view.onDataLoaded(errorMessage)
    }

}
