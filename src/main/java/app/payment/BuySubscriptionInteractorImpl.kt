/*
 * Sends a subscription purchase request through Retrofit and turns the reply into a callback
 * result. The request map starts from createParams, gains the caller's params, then a checksum
 * over that query; the call runs on the io scheduler and is observed on the Android main thread.
 * BuySubscriptionObserver decides between success and error, and reports a fallback ErrorMessage
 * when the stream fails or its own checks throw.
 */
package app.payment

import android.content.Context
import android.util.Log
import app.api.model.BuySubscriptionResponse
import app.forms.RequestUtils as Utility
import app.model.ApiError
import app.model.ErrorMessage
import com.android.tools.r8.GeneratedOutlineSupport as ParcelUtils
import g0.j
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import network.client.RetrofitProvider as RetrofitApi
import org.json.JSONException
import parking.request.PaymentApi
import parking.request.PaymentRequest
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import x.e.d.v_2
import io.reactivex.observers.DisposableObserver as BaseObserver

class BuySubscriptionInteractorImpl : BuySubscriptionInteractor {
    override fun buySubscription(
        context: Context,
        buyPassRequest: PaymentRequest,
        callBack: BuySubscriptionInteractor.BuySubscriptionCallback
    ): Disposable {

        // Built fresh on every call, so the observer's edits to its userMessage stay within this
        // one request.
        val errorResult = ErrorMessage()
        errorResult.message = ApiError().apply {
            userTitle = "Alerta"
            userMessage = "Por favor, tente novamente!"
        }

        // putAll runs before the checksum is computed, so the checksum covers the caller's params
        // as well as the createParams entries; the checksum key itself is added afterwards and is
        // not part of the query it is computed from.
        return RetrofitApi(context)
            .getRetrofit()
            .create(PaymentApi::class.java)
            .fetch(
                ParcelUtils.createParams("ws9")
                    .also { it.putAll(buyPassRequest.params) }
                    .let { params -> params.put("checksum", Utility.getCheckSumString(Utility.getQuery(params))); params }
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(BuySubscriptionObserver(callBack, errorResult))
    }

    class BuySubscriptionObserver(
        val callback: BuySubscriptionInteractor.BuySubscriptionCallback,
        val errorMessage: ErrorMessage
    ) : BaseObserver<Any>() {
        override fun onNext(response: Any) {

            val retorno = response as BuySubscriptionResponse

            try {
                val error = retorno.data?.error
                // A reply passes only if isError is false and errorCode equals 200 (HTTP_OK); for
                // example isError false with errorCode 500 forwards the reply's own error. A reply
                // with no error block counts as success.
                if (error != null) {
                    val status = !error.isError && (error.message?.errorCode) == HttpURLConnection.HTTP_OK
                    if (!status) {
                        callback.onError(error)
                        return
                    }
                }

                val data = retorno.data
                // A null item list is replaced with an empty one, so success handlers can iterate
                // it without a null check.
                if (data?.items == null) data?.items = ArrayList()

                callback.onSuccess(retorno)
            } catch (e: Exception) {
                callback.onError(errorMessage)
            }
        }

        override fun onError(e: Throwable) {
            Log.e("LoginModel", "Error $e")

            // Every branch writes the same retry text the fallback already holds, so whatever the
            // throwable's type, the callback receives the fallback with that text.
            if (e is RuntimeException) {
                errorMessage.message?.userMessage = "Por favor, tente novamente!"
            } else if (e is SocketTimeoutException || e is j) {
                errorMessage.message?.userMessage = "Por favor, tente novamente!"
            } else if (e is IllegalStateException) {
                errorMessage.message?.userMessage = "Por favor, tente novamente!"
            } else if (e is JSONException) {
                errorMessage.message?.userMessage = "Por favor, tente novamente!"
            }

            if (e is v_2) {
                errorMessage.message?.userMessage = "Por favor, tente novamente!"
            }

            callback.onError(errorMessage)
        }

        /**
         * Nothing to do on completion; the result is delivered from onNext.
         */
        override fun onComplete() {
        }
    }
}
