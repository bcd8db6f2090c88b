/*
 * Screen contract: a loading flag, the debit response holder, and an error message to display.
 */
package app.login

import app.api.model.DebitUrlResponseHolder
import app.model.ErrorMessage

interface DebitoView {
    fun setLoading(valor: Boolean)
    fun showDebitoResponse(response: DebitUrlResponseHolder)
    fun onDataLoaded(error: ErrorMessage)
}
