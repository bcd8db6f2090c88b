/*
 * Turns loading on, starts the ticket request through ProblemsInteractor, keeps the returned
 * object in disposables and passes the TicketListener callbacks to the ProblemsView.
 * onSuccess(view) and onError(context) must run before requestProblems, because view and context
 * are lateinit.
 */
package app.problems

import android.content.Context
import app.api.model.EmptyResponse
import app.api.model.StationInsertProblemResponseHolder
import app.maps.listener.TicketListener
import app.model.ErrorMessage
import app.request.ticket.TicketParams

class ProblemsPresenterImpl()
    : ProblemsPresenter, TicketListener {

    private lateinit var view: ProblemsView
    private lateinit var context: Context
    private val disposables = z.a.k.a()

    private lateinit var interactor: ProblemsInteractor

    constructor(interactor: ProblemsInteractor) : this() {
        this.interactor = interactor
    }

    override fun reset() {
        disposables.d()
    }

    override fun onSuccess(view: ProblemsView) {
        this.view = view
    }

    override fun onError(context: Context) {
        this.context = context
    }

    override fun requestProblems(request: TicketParams) {
        view.setLoading(true)
        disposables.c(interactor.fetchProblems(context, request, this))
    }

    override fun onError(message: ErrorMessage) {
        view.setLoading(false)
        view.showError(message)
    }

    /**
     * ProblemsInteractorImpl passes only StationInsertProblemResponseHolder. Any other value is
     * cast to EmptyResponse, and a value of another type throws ClassCastException.
     */
    override fun onDataChanged(data: Any) {
        view.setLoading(false)
        if (data is StationInsertProblemResponseHolder) {
            view.showProblemsInsert(data)
        } else {
            view.showProblems(data as EmptyResponse)
        }

    }
}
