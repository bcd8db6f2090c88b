/*
 * Screen-side contract the presenter drives: loading state, error display and ticket response
 * display.
 */
package app.request

import app.api.model.TicketsVehiclesResponseHolder
import app.model.ErrorMessage

interface RequestView {
    fun setLoading(b: Boolean)
    fun onDataLoaded(t: ErrorMessage)

    fun showResponse(t: TicketsVehiclesResponseHolder)

}
