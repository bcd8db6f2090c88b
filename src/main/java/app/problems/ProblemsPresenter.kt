/*
 * Presenter contract over a ProblemsView with one call that starts a request from TicketParams.
 */
package app.problems

import app.request.ticket.TicketParams
import app.ui.base2.ScreenListener

interface ProblemsPresenter : ScreenListener<ProblemsView> {
    fun requestProblems(request: TicketParams)
}
