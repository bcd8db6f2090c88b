/*
 * Receives debit outcomes: a response holder typed as Any, or an ErrorMessage.
 */
package app.login

import app.model.ErrorMessage

interface DebitoListener {
    fun onDebitoResponse(debitoResponseHolder: Any)
    fun onDebitoError(errorMessage: ErrorMessage)
}
