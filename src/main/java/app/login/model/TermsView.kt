/*
 * Screen side of the terms flow: it toggles progress and shows the response or an ErrorMessage.
 */
package app.login.model

import app.api.model.TermsResponse
import app.model.ErrorMessage

interface TermsView {
    fun showProgress(visible: Boolean)

    fun showTermsResponse(response: TermsResponse)

    fun showError(error: ErrorMessage)

}
