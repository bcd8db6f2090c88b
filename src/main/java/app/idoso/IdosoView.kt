/*
 * Screen callbacks the presenter drives: loading on or off, show the response, show an error.
 */
package app.idoso

import app.api.model.ApiResponse
import app.model.ErrorMessage

interface IdosoView {
    fun showLoading(status: Boolean)
    fun showIdosoResponse(response: ApiResponse)
    fun showError(strError: ErrorMessage)
}
