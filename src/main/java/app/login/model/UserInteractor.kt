/*
 * Declares a login call that takes a context, an AddressRequest and a Listener, which receives
 * either a TermsResponse or an ErrorMessage.
 */
package app.login.model

import android.content.Context
import app.api.model.TermsResponse
import app.model.ErrorMessage
import app.network.payload.AddressRequest

interface UserInteractor {
    fun login(context: Context, address: AddressRequest, listener: Listener): z.a.k.b

    interface Listener {
        fun onSuccess(data: TermsResponse)
        fun onError(strError: ErrorMessage)
    }
}
