/*
 * Declares a login call that takes a context, a UserUpdateRequest and a Listener, which receives
 * either a PaymentResponse or an ErrorMessage.
 */
package app.login.model

import android.content.Context
import app.api.model.PaymentResponse
import app.model.ErrorMessage
import app.network.payload.UserUpdateRequest

interface LoginInteractor {
    fun login(context: Context, screen: UserUpdateRequest, listener: Listener): z.a.k.b

    interface Listener {
        fun onSuccess(data: PaymentResponse)
        fun onError(strError: ErrorMessage)
    }
}
