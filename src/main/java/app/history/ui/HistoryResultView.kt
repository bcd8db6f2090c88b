/*
 * Callbacks HistoryPresenter drives: setLoading brackets each request, showError takes failures,
 * and each of the three show methods receives one response type.
 */
package app.history.ui

import app.api.model.HistoryResponseHolder
import app.api.model.StationHistory
import app.api.model.StationPurchaseHistoryResponseHolder
import app.model.ErrorMessage

interface HistoryResultView{
    fun setLoading(loading: Boolean)
    fun showResponse(response: StationHistory)
    fun showList(response: StationPurchaseHistoryResponseHolder)
    fun showStatus(response: HistoryResponseHolder)
    fun showError(error: ErrorMessage)
}
