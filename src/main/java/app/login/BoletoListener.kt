/*
 * Receives a boleto request's outcome: the response holder, or an ErrorMessage to show.
 */
package app.login

import app.api.model.BoletoResponseHolder
import app.model.ErrorMessage

interface BoletoListener {
    fun onBoletoResponseFailed(boletoResponseHolder: BoletoResponseHolder)
    fun onBoletoError(errorMessage: ErrorMessage)
}
