/*
 * Declares five request operations; each takes an Android Context, a parameter object and a
 * TicketListener that is given the outcome, and returns a nullable z.a.k.b.
 */
package app.history.ui

import android.content.Context
import app.devices.filter.ImeiFilterParams
import app.devices.filter.ImeiFilterRequest
import app.devices.filter.ImeiGlobalParams
import app.devices.filter.ImeiUserParams
import app.devices.filter.RatingParams
import app.maps.listener.TicketListener

interface HistoryInteractor{
    /**
     * The implementation returns the handler object it subscribed, and HistoryPresenter passes
     * that value to its disposables field.
     */
    fun fetchHistory(context: Context, historyRequest: ImeiGlobalParams, listener: TicketListener):z.a.k.b?
    fun fetchDetail(context: Context, historyRequest: ImeiFilterParams, listener: TicketListener) :z.a.k.b?
    fun fetchUpdate(context: Context, request: ImeiUserParams, listener: TicketListener): z.a.k.b?
    fun fetchInsert(context: Context, historyRequest: RatingParams, listener: TicketListener): z.a.k.b?
    fun fetchStatus(context: Context, historyRequest: ImeiFilterRequest, listener: TicketListener):z.a.k.b?
}
