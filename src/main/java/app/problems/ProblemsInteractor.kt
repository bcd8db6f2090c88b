/*
 * Contract for sending a ticket request: it reports through a TicketListener and returns the
 * object that ProblemsPresenterImpl keeps.
 */
package app.problems

import android.content.Context
import app.maps.listener.TicketListener
import app.request.ticket.TicketParams

interface ProblemsInteractor {
    fun fetchProblems(context: Context, request: TicketParams, listener: TicketListener): z.a.k.b
}
