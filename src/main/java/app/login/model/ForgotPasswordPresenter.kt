/*
 * Presenter contract for the reset screen: bound to a ForgotPasswordView, it sends EmailRequest
 * resets.
 */
package app.login.model

import app.network.payload.EmailRequest
import app.ui.base2.ScreenListener

interface ForgotPasswordPresenter : ScreenListener<ForgotPasswordView> {

    fun requestReset(request: EmailRequest)

}
