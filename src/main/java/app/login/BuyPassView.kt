/*
 * Screen contract: a loading flag, the buy-pass ApiResponse, and an error message to display.
 */
package app.login

import app.api.model.ApiResponse
import app.model.ErrorMessage

interface BuyPassView {
    fun setLoading(valor: Boolean)
    fun showBuyPassResponse(response: ApiResponse)
    fun onDataLoaded(error: ErrorMessage)
}
