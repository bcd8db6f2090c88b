/*
 * Sits between the screen and HistoryInteractor: each request method turns loading on, starts the
 * matching fetch with itself as the TicketListener, and hands the returned object to disposables.
 * Results return through onError or onDataChanged, which turn loading off and pick a view method.
 * onSuccess must supply the view and onError(Context) the context before any request, since both
 * are lateinit.
 */
package app.history.ui

import android.content.Context
import app.api.model.HistoryResponseHolder
import app.api.model.StationHistory
import app.api.model.StationPurchaseHistoryResponseHolder
import app.devices.filter.ImeiFilterParams
import app.devices.filter.ImeiFilterRequest
import app.devices.filter.ImeiGlobalParams
import app.devices.filter.ImeiUserParams
import app.devices.filter.RatingParams
import app.maps.listener.TicketListener
import app.model.ErrorMessage

class HistoryPresenter : HistoryView, TicketListener {


    private lateinit var view: HistoryResultView
    /**
     * Set only by the one-argument constructor; the no-argument constructor leaves it unset until
     * assigned from outside.
     */
    lateinit var historyInteractor: HistoryInteractor
    private val disposables: z.a.k.a = z.a.k.a()
    private lateinit var context: Context

    constructor()
    constructor(historyInteractor: HistoryInteractor) {
        this.historyInteractor = historyInteractor
    }

    override fun onSuccess(view: HistoryResultView) {
        this.view = view
    }



    override fun requestDetail(historyRequest: ImeiFilterParams) {
        view.setLoading(true)
        disposables.c(historyInteractor.fetchDetail(context, historyRequest, this))
    }

    override fun requestStatus(historyRequest: ImeiFilterRequest) {
        view.setLoading(true)
        disposables.c(historyInteractor.fetchStatus(context, historyRequest, this))
    }

    override fun requestUpdate(request: ImeiUserParams) {
        view.setLoading(true)
        disposables.c(historyInteractor.fetchUpdate(context, request, this))
    }

    override fun requestHistory(historyRequest: ImeiGlobalParams) {
        view.setLoading(true)
        disposables.c(historyInteractor.fetchHistory(context, historyRequest, this))
    }

    override fun requestInsert(historyRequest: RatingParams) {
        view.setLoading(true)
        disposables.c(historyInteractor.fetchInsert(context, historyRequest, this))
    }

    override fun onError(strError: ErrorMessage) {
        view.setLoading(false)
        view.showError(strError)
    }

    /**
     * This overload only stores the context that every request passes to the interactor.
     */
    override fun onError(context: Context) {
        this.context = context
    }

    /**
     * Picks the view method by runtime type: HistoryResponseHolder from fetchStatus goes to
     * showStatus, StationPurchaseHistoryResponseHolder from fetchDetail or fetchUpdate goes to
     * showList, and anything else is cast to StationHistory, as delivered by fetchHistory and
     * fetchInsert.
     */
    override fun onDataChanged(response: Any) {
        view.setLoading(false)
        when {
            response is HistoryResponseHolder -> view.showStatus(response)
            response is StationPurchaseHistoryResponseHolder -> view.showList(response)
            else -> view.showResponse(response as StationHistory)
        }
    }
}
