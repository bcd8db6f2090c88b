/*
 * Screen side of the user update: it toggles loading and shows the PaymentResponse or an
 * ErrorMessage.
 */
package app.login.model

import app.api.model.PaymentResponse
import app.model.ErrorMessage

interface UserView {

    fun setLoading(loading: Boolean)

    fun showUserUpdate(response: PaymentResponse)

    fun onDataLoaded(error: ErrorMessage)
}
