/*
 * Connects the subscription purchase flow to a LoadingView: startBuySubscription turns loading on
 * and hands the request, the stored Context and itself to the interactor, keeping the Disposable
 * so reset can cancel it. The two callbacks turn loading off and pass the error or the response to
 * the view. onSuccess(LoadingView) and onError(Context) store the view and Context, and must run
 * before startBuySubscription because both fields are lateinit.
 */
package app.payment

import android.content.Context
import app.api.model.BuySubscriptionResponse
import app.model.ErrorMessage
import io.reactivex.disposables.CompositeDisposable
import parking.request.PaymentRequest

class BuySubscriptionPresenter : BuySubscriptionView, BuySubscriptionInteractor.BuySubscriptionCallback {

    private val disposables: CompositeDisposable = CompositeDisposable()
    private lateinit var interactor: BuySubscriptionInteractor
    private lateinit var context: Context
    private lateinit var view: LoadingView

    internal constructor(interactor: BuySubscriptionInteractor) {
        this.interactor = interactor
    }

    constructor()

    /**
     * Cancels pending requests so no callback reaches the view later. Requests added afterwards
     * still run.
     */
    override fun reset() {
        disposables.clear()
    }

    override fun startBuySubscription(request: PaymentRequest) {
        view.setLoading(true)
        disposables.add(interactor.buySubscription(context, request, this))
    }

    /**
     * This overload attaches the view; the overload taking a response reports a result.
     */
    override fun onSuccess(view: LoadingView) {
        this.view = view
    }

    override fun onError(strError: ErrorMessage) {
        view.setLoading(false)
        view.onDataLoaded(strError)
    }

    override fun onSuccess(response: BuySubscriptionResponse) {
        view.setLoading(false)
        view.showSubscriptionResult(response)
    }

    override fun onError(context: Context) {
        this.context = context
    }
}
