/*
 * Receives a buy-pass outcome: the response, typed as Any, or an ErrorMessage.
 */
package app.login

import app.model.ErrorMessage

interface BuyPassListener {
    fun onBuyPassResponse(apiResponse: Any)
    fun onBuyPassError(errorMessage: ErrorMessage)
}
