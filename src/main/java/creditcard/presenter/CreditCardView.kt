/*
 * Screen side the presenter drives: a loading toggle, an error display and a response display.
 */
package creditcard.presenter

import app.api.model.CreditCardResponseHolder
import app.model.ErrorMessage

interface CreditCardView {
    fun showLoading(loading: Boolean)
    fun showError(error: ErrorMessage)
    fun showResponse(response: CreditCardResponseHolder)
}
