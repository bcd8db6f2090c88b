/*
 * Screen contract: a loading flag, the boleto response, and an error message to display.
 */
package app.login

import app.api.model.BoletoResponseHolder
import app.model.ErrorMessage

interface BoletoView {
    fun setLoading(valor: Boolean)
    fun showBoletoResponse(response: BoletoResponseHolder)
    fun onDataLoaded(error: ErrorMessage)
}
