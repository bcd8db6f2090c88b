/*
 * Terms-acceptance contract: acceptTerms returns a z.a.k.b value, and the outcome reaches
 * TermsListener as a TermsResponse or an ErrorMessage.
 */
package app.login.model

import android.content.Context
import app.api.model.TermsResponse
import app.model.ErrorMessage
import app.network.payload.UserTokenRequest

interface TermsInteractor {
    fun acceptTerms(context: Context, request: UserTokenRequest, listener: TermsListener): z.a.k.b

    interface TermsListener {
        fun onSuccess(response: TermsResponse)

        fun onFailure(error: ErrorMessage)
    }
}
