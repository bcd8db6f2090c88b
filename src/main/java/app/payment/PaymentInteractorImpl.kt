/*
 * Sends a payment request through Retrofit's ListApi and maps the reply to a success or error
 * callback. Parameters come from createParams plus the form's paramMap, then a checksum over that
 * query; the work runs on the io scheduler and results are observed on the main thread.
 * PaymentObserver counts a reply as success only when errorCode is 200 and isError is false, and
 * on stream failures may swap the fallback text for the internet error string.
 */
package app.payment

import android.content.Context
import android.util.Log
import app.api.model.PaymentResponse
import app.forms.RequestUtils as Utility
import app.model.ApiError
import app.model.ErrorMessage
import app.request.payment.PaymentParams
import com.android.tools.r8.GeneratedOutlineSupport as ParcelUtils
import br.com.renvavex.mobfacil.R
import g0.j
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import network.client.RetrofitProvider as RetrofitApi
import org.json.JSONException
import parking.request.ListApi
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import x.e.d.v_2
import io.reactivex.observers.DisposableObserver as BaseObserver

// Interactor implementation
class PaymentInteractorImpl : PaymentInteractor {
    override fun requestPayment(
        context: Context,
        paymentForm: PaymentParams,
        callBack: PaymentInteractor.PaymentCallback
    ): Disposable {
        // Fallback error used by onError, and by onNext when the response has no error block.
        // Otherwise onNext forwards the response's own error block.
        val errorResult = ErrorMessage().also { errorMessage ->
            errorMessage.message = ApiError().apply {
                userTitle = "Alerta"
                userMessage = "Por favor, tente novamente!"
            }
        }

        // paramMap is merged before the checksum is computed, so the checksum covers the form's
        // entries too; the checksum key is added last and is not part of its own query.
        return RetrofitApi(context)
            .getRetrofit()
            .create(ListApi::class.java)
            .fetchList(
                ParcelUtils.createParams("ws43")
                    .also { it.putAll(paymentForm.paramMap) }
                    .let { params -> params.put("checksum", Utility.getCheckSumString(Utility.getQuery(params))); params }
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(PaymentObserver(callBack, errorResult, context))
    }

    class PaymentObserver(
        val callback: PaymentInteractor.PaymentCallback,
        val errorMessage: ErrorMessage,
        val context: Context
    ) : BaseObserver<Any>() {
        override fun onNext(response: Any) {
            val dashboardResponse = response as PaymentResponse
            val data = dashboardResponse.data
            // Example: errorCode 200 with isError false succeeds; 200 with isError true, or
            // another code such as 401, forwards the reply's error; a reply with no error block
            // gives a null code and falls to the else branch.
            when (data?.error?.message?.errorCode) {
                HttpURLConnection.HTTP_OK -> {
                    // Reaching this branch means data.error is non-null, so the empty ErrorMessage
                    // default is never used.
                    val error = data?.error ?: ErrorMessage()
                    if (error.isError) {
                        callback.onError(error)
                    } else {
                        callback.onSuccess(dashboardResponse)
                    }
                }
                else -> callback.onError(data?.error ?: errorMessage)
            }
        }

        override fun onError(e: Throwable) {
            Log.e("LoginModel", "Error $e")

            // For RuntimeException, SocketTimeoutException, j, JSONException or v_2, the text
            // becomes message_internet_error from resources; any other throwable keeps the retry
            // text set when the fallback was built.
            if (e is RuntimeException) {
                errorMessage.message?.userMessage = context.getString(R.string.message_internet_error)
            } else if (e is SocketTimeoutException || e is j) {
                errorMessage.message?.userMessage = context.getString(R.string.message_internet_error)
            } else if (e is IllegalStateException) {
                errorMessage.message?.userMessage = context.getString(R.string.message_internet_error)
            } else if (e is JSONException) {
                errorMessage.message?.userMessage = context.getString(R.string.message_internet_error)
            }

            if (e is v_2) {
                errorMessage.message?.userMessage = context.getString(R.string.message_internet_error)
            }

            // The Context is used only to read that string; the same mutated fallback is then
            // handed to the callback.
            callback.onError(errorMessage)
        }

        override fun onComplete() {
        }
    }
}
