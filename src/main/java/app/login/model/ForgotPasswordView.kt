/*
 * Screen side of the reset flow: it toggles loading and shows either the reset response or an
 * ErrorMessage.
 */
package app.login.model

import app.api.model.NewPasswordResponseHolder
import app.model.ErrorMessage

interface ForgotPasswordView {
    fun setLoading(loading: Boolean)

    fun showResetResponse(response: NewPasswordResponseHolder)

    fun onDataLoaded(error: ErrorMessage)
}
