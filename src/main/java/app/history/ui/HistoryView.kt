/*
 * Requests a screen can make of HistoryPresenter, one per HistoryInteractor fetch; through
 * ScreenListener it also takes the HistoryResultView that receives the results.
 */
package app.history.ui

import app.devices.filter.ImeiFilterParams
import app.devices.filter.ImeiFilterRequest
import app.devices.filter.ImeiGlobalParams
import app.devices.filter.ImeiUserParams
import app.devices.filter.RatingParams
import app.ui.base2.ScreenListener

interface HistoryView : ScreenListener<HistoryResultView>{
    fun requestHistory(historyRequest: ImeiGlobalParams)
    fun requestDetail(historyRequest: ImeiFilterParams)
    fun requestUpdate(request: ImeiUserParams)
    fun requestInsert(historyRequest: RatingParams)
    fun requestStatus(historyRequest: ImeiFilterRequest)
}
