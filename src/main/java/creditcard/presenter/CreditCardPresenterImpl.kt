/*
 * Connects CreditCardView to CreditCardInteractor. Each card action shows loading and starts the
 * request with this presenter as the TicketListener. It keeps the returned Disposable so that
 * reset can cancel the request. Replies turn loading off and reach the view as either an error or
 * a response.
 */
package creditcard.presenter

import android.content.Context
import app.api.model.CreditCardResponseHolder
import app.cards.operation.CardDetailsParams
import app.cards.operation.CardOperationParams
import app.maps.listener.TicketListener
import app.model.ErrorMessage
import io.reactivex.disposables.CompositeDisposable

class CreditCardPresenterImpl() : CreditCardPresenter,
        TicketListener {
    /**
     * context, view and interactor must be set through onError(Context), onSuccess and the
     * one-argument constructor before deleteCard or registerCard runs, or lateinit access throws.
     */
    lateinit var context: Context
    lateinit var view: CreditCardView
    val disposables = CompositeDisposable()
    lateinit var interactor: CreditCardInteractor

    constructor(interactor: CreditCardInteractor) : this() {
        this.interactor = interactor
    }

    /**
     * This cancels pending requests; the CompositeDisposable stays usable for requests added
     * afterwards.
     */
    override fun reset() {
        disposables.clear()
    }

    override fun onSuccess(view: CreditCardView) {
        this.view = view
    }

    override fun onError(context: Context) {
        this.context = context
    }

    override fun onError(error: ErrorMessage) {
        view.showLoading(false)
        view.showError(error)
    }

    override fun onDataChanged(data: Any) {
        view.showLoading(false)
        // The data must be a CreditCardResponseHolder; any other type throws ClassCastException.
        view.showResponse(data as CreditCardResponseHolder)
    }

    override fun deleteCard(deleteCardRequest: CardOperationParams) {
        view.showLoading(true)
        disposables.add(interactor.deleteCard(context, deleteCardRequest, this))
    }

    override fun registerCard(creditCard: CardDetailsParams) {
        view.showLoading(true)
        disposables.add(interactor.registerCard(context, creditCard, this))
    }
}
