/*
 * Screen operations the presenter drives: showing either result type, two kinds of error display,
 * and toggling loading and enabled state around requests.
 */
package app.openrate

import app.api.model.OpenRatesResponseHolder
import app.api.model.RateResponseHolder
import app.model.ErrorMessage

interface RateView {
    fun showOpenRates(response:OpenRatesResponseHolder)
    fun showRates(response:RateResponseHolder)
    fun onDataLoaded(error: ErrorMessage)
    fun setLoading(enable:Boolean)
    fun setEnabled(enable: Boolean)
    fun showErrorDialog(error: ErrorMessage)

}
