/*
 * Declares the password-reset contract: sendResetRequest returns a z.a.k.b value, and the outcome
 * reaches ForgotPasswordListener as either a NewPasswordResponseHolder or an ErrorMessage.
 */
package app.login.model

import android.content.Context
import app.api.model.NewPasswordResponseHolder
import app.model.ErrorMessage
import app.network.payload.EmailRequest

interface ForgotPasswordInteractor {

    fun sendResetRequest(context: Context, request: EmailRequest, listener: ForgotPasswordListener): z.a.k.b

    interface ForgotPasswordListener {
        fun onSuccess(response: NewPasswordResponseHolder)

        fun onFailure(error: ErrorMessage)
    }
}
