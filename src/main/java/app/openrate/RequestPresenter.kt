/*
 * Relays screen requests from a wallet view to a ScreenFactory and passes the outcome back to a
 * WalletPresenterView. Each show call turns the loading state on and asks the interactor to build
 * the matching screen. It hands the interactor the stored context and this presenter as the
 * listener, and passes any non-null handle it returns to subscriptions.c. The listener callbacks
 * onError(ErrorMessage), onNext and onComplete turn loading off and forward their payload to the
 * view. Because context and view are lateinit, onError(Context) and onSuccess(view) must run
 * before any show call or result callback, or the access throws
 * UninitializedPropertyAccessException.
 */
package app.openrate

import android.content.Context
import app.api.model.RateResponse
import app.model.ErrorMessage
import app.network.ticket.AccordingRateParams
import app.network.ticket.FirebaseTokenParams
import app.network.ticket.PositionRateParams
import app.network.ticket.RateParams
import app.network.ticket.RenewParams

class RequestPresenter : WalletView, ScreenFactory.ScreenListener {

    private lateinit var interactor: ScreenFactory
    private lateinit var view: WalletPresenterView
    private lateinit var context: Context
    private val subscriptions = z.a.k.a()

    constructor(interactor: ScreenFactory) {
        this.interactor = interactor
    }

    /**
     * With this constructor interactor stays uninitialized, so any show call throws until an
     * interactor is set some other way.
     */
    constructor()

    override fun showAmount(response: RateParams) {
        view.setLoading(true)
        interactor.createAmountScreen(context, response, this)?.let { subscriptions.c(it) }
    }

    override fun showCard(response: RenewParams) {
        view.setLoading(true)
        interactor.createCardScreen(context,response,this)?.let { subscriptions.c(it) }
    }

    override fun showList(response: PositionRateParams) {
        view.setLoading(true)
        interactor.createListScreen(context,response,this)?.let { subscriptions.c(it) }
    }

    override fun showDetail(response: PositionRateParams) {
        view.setLoading(true)
        interactor.createDetailScreen(context,response,this)?.let { subscriptions.c(it) }
    }

    override fun showSummary(response: FirebaseTokenParams) {
        view.setLoading(true)
        interactor.createSummaryScreen(context,response,this)?.let { subscriptions.c(it) }
    }

    override fun showDate(response: AccordingRateParams) {
        view.setLoading(true)
        interactor.createDateScreen(context,response,this)?.let { subscriptions.c(it) }

    }

    /**
     * Despite its name, this overload only stores the context that every later create call
     * receives.
     */
    override fun onError(context: Context) {
        this.context = context
    }

    override fun onError(error: ErrorMessage) {
        view.setLoading(false)
        view.onError(error)
    }

    /**
     * Success path: the payload goes to onDataLoaded, not to onError.
     */
    override fun onNext(strError: ErrorMessage) {
        view.setLoading(false)
        view.onDataLoaded(strError)    }

    /**
     * Loading is cleared before the message is shown, as on the other result paths.
     */
    override fun onComplete(response: RateResponse) {
        view.setLoading(false)
        view.showMessage(response)
    }

    override fun onSuccess(view: WalletPresenterView) {
        this.view = view
    }


}
