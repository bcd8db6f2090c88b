/*
 * Sends a terms-acceptance request through AccountApi's postEmailValidation and reports the reply
 * to a TermsListener. acceptTerms builds a default ErrorMessage for each call, signs the
 * parameters with a checksum, subscribes a TermsCallback and returns it. The callback falls back
 * to that default error whenever the reply carries no error object or the stream fails.
 */
package app.login.model

import android.content.Context
import app.api.model.TermsResponse
import app.forms.RequestUtils
import app.model.ApiError
import app.model.ErrorMessage
import app.network.payload.AccountApi
import app.network.payload.UserTokenRequest
import com.android.tools.r8.GeneratedOutlineSupport as ParcelUtils
import br.com.renvavex.mobfacil.R
import java.net.SocketTimeoutException
import network.client.RetrofitProvider
import org.json.JSONException

class TermsInteractorImpl : TermsInteractor {

    override fun acceptTerms(
        context: Context, request: UserTokenRequest, listener: TermsInteractor.TermsListener
    ): z.a.k.b {
        val errorMessage: ErrorMessage = ErrorMessage()
        val apiError = ApiError()
        errorMessage.message = apiError
        apiError.userTitle = "Alerta"
        apiError.userMessage = "Por favor, tente novamente!"
        val api: AccountApi =
            RetrofitProvider(context).retrofit.create(AccountApi::class.java)
        val params: MutableMap<String, String> =
            ParcelUtils.createParams("ws51")
        params.putAll(request.values)
        // The checksum is computed before it is added to the map, so it covers every other
        // parameter but not itself.
        val checksum: String = RequestUtils.getCheckSumString(RequestUtils.getQuery(params))
        params.put("checksum", checksum)
        val observable = ParcelUtils.observeOnMainThread(
            api.postEmailValidation(params).subscribeOn(z.a.r.a.b),
            "RetrofitApi(context).cli\u2026dSchedulers.mainThread())"
        )
        val disposable = TermsCallback(listener, errorMessage, context)
        observable.subscribe(disposable)
        return disposable

    }

    class TermsCallback(
        private val listener: TermsInteractor.TermsListener, private val errorMessage: ErrorMessage,
        private val context: Context
    ) : z.a.o.a<TermsResponse>() {
        /**
         * If response, error or message is null, errorCode is null and fails the 200 test. For
         * example, a reply with no error object ends in onFailure with the default message.
         */
        override fun b(response: TermsResponse) {
            // Code 200 means the call went through; the error flag still decides the outcome
            if (response.response?.error?.message?.errorCode == 200) {
                val error: ErrorMessage =
                    response.response?.error ?: ErrorMessage()
                if (error.isError) {
                    listener.onFailure(error)
                } else {
                    listener.onSuccess(response)
                }
            } else {
                // Non-200 codes forward the server error as is, or the default one when none came.
                listener.onFailure(response.response?.error ?: errorMessage)
            }
        }

        /**
         * Logs the failure, swaps in the internet-error text for the listed exception types, and
         * always reports the default ErrorMessage.
         */
        override fun d(e: Throwable) {
            ParcelUtils.logError(e, "expection", "Error ", e, "LoginModel")
            if (e is RuntimeException
                || e is SocketTimeoutException
                || e is g0.j
                || e is IllegalStateException
                || e is JSONException
                || e is x.e.d.v_2
            ) {
                errorMessage.message.userMessage = context.getString(R.string.message_internet_error)
            }
            listener.onFailure(errorMessage)
        }

        override fun a() {}
    }
}
