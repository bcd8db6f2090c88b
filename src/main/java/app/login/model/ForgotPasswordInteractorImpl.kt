/*
 * Sends a password-reset request through AccountApi's postStatusRequest and reports the reply to a
 * ForgotPasswordListener. sendResetRequest prepares a default ErrorMessage, builds and signs the
 * parameter map, then subscribes a ForgotPasswordCallback to the request stream and returns that
 * same callback. The callback keeps the default ErrorMessage for its failure path.
 */
package app.login.model

import android.content.Context
import app.api.model.NewPasswordResponseHolder
import app.forms.RequestUtils
import app.model.ApiError
import app.model.ErrorMessage
import app.network.payload.AccountApi
import app.network.payload.EmailRequest
import com.android.tools.r8.GeneratedOutlineSupport as ParcelUtils
import br.com.renvavex.mobfacil.R
import java.net.SocketTimeoutException
import network.client.RetrofitProvider
import org.json.JSONException

class ForgotPasswordInteractorImpl : ForgotPasswordInteractor {

    override fun sendResetRequest(
        context: Context, request: EmailRequest, listener: ForgotPasswordInteractor.ForgotPasswordListener
    ): z.a.k.b {
        // A fresh default error is built for each request, so changing its message on failure
        // never reaches another call.
        val errorMessage = ErrorMessage()
        val apiError = ApiError()
        errorMessage.message = apiError
        apiError.userTitle = "Alerta"
        apiError.userMessage = "Por favor, tente novamente!"
        val api: AccountApi =
            RetrofitProvider(context).retrofit.create(AccountApi::class.java)
        // Base parameters come from createParams with this endpoint's tag. Request values are
        // merged afterwards, so on a duplicate key the request's value wins.
        val params: MutableMap<String, String> =
            ParcelUtils.createParams("ws22")
        params.putAll(request.values)
        // The checksum covers the query form of every parameter gathered so far, and it is added
        // only afterwards, so it never includes itself; any field put in after this line falls
        // outside it.
        val checksum: String = RequestUtils.getCheckSumString(RequestUtils.getQuery(params))
        params.put("checksum", checksum)
        val observable = ParcelUtils.observeOnMainThread(
            api.postStatusRequest(params).subscribeOn(z.a.r.a.b),
            "RetrofitApi(context).cli\u2026dSchedulers.mainThread())"
        )
        val disposable = ForgotPasswordCallback(listener, errorMessage, context)
        observable.subscribe(disposable)
        return disposable
    }

    class ForgotPasswordCallback(
        private val listener: ForgotPasswordInteractor.ForgotPasswordListener,
        private val errorMessage: ErrorMessage,
        private val context: Context
    ) : z.a.o.a<NewPasswordResponseHolder>() {
        override fun b(response: NewPasswordResponseHolder) {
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
                response.response?.error?.let { listener.onFailure(it) }
            }
        }

        /**
         * On any stream failure the error is logged and the default ErrorMessage goes to
         * onFailure. For the listed exception types, its userMessage is first replaced by the
         * internet-error string.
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
