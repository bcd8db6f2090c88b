/*
 * Screen callbacks the user presenter drives: a loading toggle, then either a TermsResponse or an
 * ErrorMessage.
 */
package app.login.model

import app.api.model.TermsResponse
import app.model.ErrorMessage

interface UserView2 {
    fun showResponse(data: TermsResponse)
    fun showError(data: ErrorMessage)
    fun showLoading(isloading: Boolean)
}
