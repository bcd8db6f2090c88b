/*
 * Screen callbacks for irregularity loading: a loading toggle, an error passed through
 * onDataLoaded, and response display.
 */
package app.irregularity

import app.api.model.IrregularityResponseHolder
import app.model.ErrorMessage

interface IrregularityView {
    fun showLoading(status: Boolean)
    fun onDataLoaded(error: ErrorMessage)
    fun showIrregularityResponse(response: IrregularityResponseHolder)
}
