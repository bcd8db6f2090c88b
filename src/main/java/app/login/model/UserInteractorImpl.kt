/*
 * Sends a user-update request through AccountApi's postDetailsRequest and reports the
 * PaymentResponse to a LoginInteractor.Listener. login signs the parameters from request.map with
 * a checksum, subscribes a UserUpdateCallback and returns it. A default ErrorMessage made for each
 * call is used whenever the reply has no error object or the stream fails.
 */
package app.login.model

import android.content.Context
import app.api.model.PaymentResponse
import app.forms.RequestUtils
import app.model.ApiError
import app.model.ErrorMessage
import app.network.payload.AccountApi
import app.network.payload.UserUpdateRequest
import com.android.tools.r8.GeneratedOutlineSupport as ParcelUtils
import br.com.renvavex.mobfacil.R
import java.net.SocketTimeoutException
import network.client.RetrofitProvider
import org.json.JSONException

class UserInteractorImpl : LoginInteractor {

    override fun login(
        context: Context, request: UserUpdateRequest, listener: LoginInteractor.Listener
    ): z.a.k.b {
        // A new default error for each call keeps message changes on failure local to this
        // request.
        val errorMessage: ErrorMessage = ErrorMessage()
        val apiError = ApiError()
        errorMessage.message = apiError
        apiError.userTitle = "Alerta"
        apiError.userMessage = "Por favor, tente novamente!"
        val api: AccountApi =
            RetrofitProvider(context).retrofit.create(AccountApi::class.java)
        // Base parameters for this endpoint's tag are merged with request.map, and the map's
        // values override any duplicate keys.
        val params: MutableMap<String, String> =
            ParcelUtils.createParams("ws27")
        params.putAll(request.map)
        // The checksum is taken over the query form of all parameters before it is inserted, so it
        // never covers itself and later additions escape it.
        val checksum: String = RequestUtils.getCheckSumString(RequestUtils.getQuery(params))
        params.put("checksum", checksum)
        val observable = ParcelUtils.observeOnMainThread(
            api.postDetailsRequest(params).subscribeOn(z.a.r.a.b),
            "RetrofitApi(context).cli\u2026dSchedulers.mainThread())"
        )
        val disposable = UserUpdateCallback(listener, errorMessage, context)
        observable.subscribe(disposable)
        return disposable
    }

    class UserUpdateCallback(
        private val listener: LoginInteractor.Listener, private val errorMessage: ErrorMessage,
        private val context: Context
    ) : z.a.o.a<PaymentResponse>() {
        /**
         * A null response, error or message leaves errorCode null, so the reply falls to the else
         * branch. For example, a reply with errorCode 200 and isError false reaches onSuccess.
         */
        override fun b(response: PaymentResponse) {
            // Code 200 means the call went through; the error flag still decides the outcome
            if (response.response?.error?.message?.errorCode == 200) {
                val error: ErrorMessage =
                    response.response?.error ?: ErrorMessage()
                if (error.isError) {
                    listener.onError(error)
                } else {
                    listener.onSuccess(response)
                }
            } else {
                // Any other code forwards the server's own error, or the default one without it.
                listener.onError(response.response?.error ?: errorMessage)
            }
        }

        /**
         * Failures here go to the listener's onError rather than an onFailure. The listed
         * exception types get the internet-error text before reporting.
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
            listener.onError(errorMessage)
        }

        override fun a() {}
    }
}
