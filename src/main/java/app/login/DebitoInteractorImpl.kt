/*
 * Sends the two debit requests through QueryApi and turns their results into DebitoListener calls.
 * Each method builds a map from its own operation string plus the request params and appends a
 * checksum computed over that map. Each then runs the call on the IO scheduler and delivers
 * results on the main thread. The two callbacks share the same logic and both send successes to
 * onDebitoResponse, so the listener cannot tell which request produced a DebitUrlResponseHolder.
 * Each call owns a fallback ErrorMessage that its callback reports when no server error object
 * exists or the call fails.
 */
package app.login

import android.content.Context
import app.api.model.DebitUrlResponseHolder
import app.forms.RequestUtils
import app.model.ApiError
import app.model.ErrorMessage
import retrofit2.HttpException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import network.client.RetrofitProvider
import org.json.JSONException
import parking.request.FormPaymentRequest
import parking.request.ParkingOrderRequest
import parking.request.QueryApi
import com.google.gson.JsonSyntaxException as InternalException
import com.android.tools.r8.GeneratedOutlineSupport as ParcelUtils
import java.net.SocketTimeoutException

class DebitoInteractorImpl : DebitoInteractor {

    /**
     * Sends operation "ws25" through queryPrimary; results go to DebitoOperationCallback.
     */
    override fun requestDebitoOperation(context: Context, request: ParkingOrderRequest, listener: DebitoListener): Disposable {

        // Per-call fallback, handed only to this call's callback, which may rewrite its
        // userMessage.
        val errorMessage = ErrorMessage().apply {
            message = ApiError().apply {
                userTitle = "Alerta"
                userMessage = "Por favor, tente novamente!"
            }
        }

        val api = RetrofitProvider(context).getRetrofit().create(QueryApi::class.java)
        return request.params.let { params ->
            return@let ParcelUtils.createParamMap("ws25").run {
                putAll(params)

                // The checksum covers the map before its own key is put, so putAll must come
                // first; a "checksum" supplied in params is overwritten.
                val checkSum = RequestUtils.getCheckSumString(RequestUtils.getQuery(this))
                put("checksum", checkSum)
                // The returned observer is the Disposable; disposing it drops later callbacks for
                // this request.
                api.queryPrimary(this)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(DebitoOperationCallback(listener, errorMessage)) as Disposable
            }
        }
    }

    /**
     * Sends operation "ws42" through querySecondary; results go to DebitoUpdateCallback.
     */
    override fun requestDebitoUpdate(context: Context, request: FormPaymentRequest, listener: DebitoListener): Disposable {

        val errorMessage = ErrorMessage().apply {
            message = ApiError().apply {
                userTitle = "Alerta"
                userMessage = "Por favor, tente novamente!"
            }
        }

        val api = RetrofitProvider(context).getRetrofit().create(QueryApi::class.java)
        return request.params.let { params ->
            return@let ParcelUtils.createParamMap("ws42").run {
                putAll(params)

                // Same order as the operation request: merge params, compute the checksum, then
                // put it.
                val checkSum = RequestUtils.getCheckSumString(RequestUtils.getQuery(this))
                put("checksum", checkSum)
                api.querySecondary(this)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(DebitoUpdateCallback(listener, errorMessage)) as Disposable
            }
        }
    }

    /**
     * Receives queryPrimary results on the main thread and reports each one to the listener.
     */
    class DebitoOperationCallback(
        private val listener: DebitoListener,
        private val ref: ErrorMessage
    ) : DisposableObserver<DebitUrlResponseHolder>() {

        override fun onComplete() {
        }

        override fun onNext(debitoResponseHolder: DebitUrlResponseHolder) {
            // A null anywhere gives a null code and the else branch; with no error object ref is
            // reported.
            when (debitoResponseHolder.response?.error?.message?.errorCode) {
                // With code 200 the error object exists. If isError is true it goes to
                // onDebitoError; otherwise the whole holder goes to onDebitoResponse, for example
                // when isError is false.
                200 -> debitoResponseHolder.response?.error.let { errorMessage ->
                    if (errorMessage?.isError == true) listener.onDebitoError(errorMessage)
                    else listener.onDebitoResponse(debitoResponseHolder)
                }

                else -> listener.onDebitoError(debitoResponseHolder.response?.error ?: ref)
            }
        }

        override fun onError(e: Throwable) {
            ParcelUtils.logError(e, "expection", "Error ", e, "LoginModel")
            // The listed types get the same retry text ref already has, so each failure reports
            // the default message.
            if (e is RuntimeException || e is SocketTimeoutException || e is HttpException ||
                e is IllegalStateException || e is JSONException ||
                e is InternalException
            ) ref.message.userMessage = "Por favor, tente novamente!"
            listener.onDebitoError(ref)
        }

    }

    /**
     * Receives querySecondary results; its logic matches DebitoOperationCallback.
     */
    class DebitoUpdateCallback(
        private val listener: DebitoListener,
        private val ref: ErrorMessage
    ) : DisposableObserver<DebitUrlResponseHolder>() {

        override fun onComplete() {
        }

        override fun onNext(debitoResponseHolder: DebitUrlResponseHolder) {
            // A null code falls to the else branch; with no error object ref is reported.
            when (debitoResponseHolder.response?.error?.message?.errorCode) {
                // Code 200 with isError true reports that error; with isError false the holder is
                // reported, so a successful update reaches onDebitoResponse.
                200 -> debitoResponseHolder.response?.error.let { errorMessage ->
                    if (errorMessage?.isError == true) listener.onDebitoError(errorMessage)
                    else listener.onDebitoResponse(debitoResponseHolder)
                }

                else -> listener.onDebitoError(debitoResponseHolder.response?.error ?: ref)
            }
        }

        override fun onError(e: Throwable) {
            ParcelUtils.logError(e, "expection", "Error ", e, "LoginModel")
            // Every Throwable ends with ref reported; the listed types only reset its text to the
            // same default.
            if (e is RuntimeException || e is SocketTimeoutException || e is HttpException ||
                e is IllegalStateException || e is JSONException ||
                e is InternalException
            ) ref.message.userMessage = "Por favor, tente novamente!"
            listener.onDebitoError(ref)
        }

    }
}
