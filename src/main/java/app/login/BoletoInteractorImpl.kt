/*
 * Sends a boleto request through TokenApi.fetch and turns the outcome into BoletoListener calls.
 * requestBoleto merges the request params into a map made from the string "ws36" and adds a
 * checksum. It then runs the call on the IO scheduler and delivers results to a BoletoCallback on
 * the Android main thread. Each call gets its own fallback ErrorMessage, shared only with that
 * call's callback, which reports it when the response has no error object or the call fails.
 */
package app.login

import android.content.Context
import app.api.model.BoletoResponseHolder
import app.forms.RequestUtils
import app.model.ApiError
import app.model.ErrorMessage
import br.com.renvavex.mobfacil.R
import retrofit2.HttpException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import network.client.RetrofitProvider
import org.json.JSONException
import com.google.gson.JsonSyntaxException as InternalException
import com.android.tools.r8.GeneratedOutlineSupport as ParcelUtils
import java.net.SocketTimeoutException
import token.request.TokenApi
import token.request.TokenRequest

class BoletoInteractorImpl : BoletoInteractor {

    override fun requestBoleto(context: Context, request: TokenRequest, listener: BoletoListener): Disposable {
        // Fallback error for this call only; BoletoCallback reports it when no server error exists
        // and may overwrite its userMessage in onError.
        val errorMessage = ErrorMessage().apply {
            message = ApiError().apply {
                userTitle = "Alerta"
                userMessage = "Por favor, tente novamente!"
            }
        }

        val api = RetrofitProvider(context).getRetrofit().create(TokenApi::class.java)
        return request.params.let { params ->
            return@let ParcelUtils.createParamMap("ws36").run {
                putAll(params)

                // The checksum is taken over the query built before the checksum key exists, so
                // putAll must run first; a "checksum" entry coming from params is replaced by this
                // put.
                val checkSum = RequestUtils.getCheckSumString(RequestUtils.getQuery(this))
                put("checksum", checkSum)
                // subscribeWith returns the callback itself, which is the Disposable the presenter
                // stores; disposing it stops further listener calls for this request.
                api.fetch(this)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(BoletoCallback(listener, errorMessage, context)) as Disposable
            }
        }
    }

    class BoletoCallback(
        private val listener: BoletoListener,
        private val ref: ErrorMessage,
        private val context: Context
    ) : DisposableObserver<BoletoResponseHolder>() {

        override fun onComplete() {
        }

        override fun onNext(boletoResponseHolder: BoletoResponseHolder) {
            // A null at any level gives a null code and takes the else branch; with no error
            // object the fallback ref is reported.
            when (boletoResponseHolder.response?.error?.message?.errorCode) {
                // Code 200 can only be read through a non-null error object, so let always runs.
                // If isError is set, the error goes to onBoletoError; otherwise the holder goes to
                // onBoletoResponseFailed. A code of 500, for example, reports response.error
                // itself through the else branch.
                200 -> boletoResponseHolder.response!!.error?.let { errorMessage ->
                    if (errorMessage.isError) listener.onBoletoError(errorMessage)
                    else listener.onBoletoResponseFailed(boletoResponseHolder)
                }

                else -> listener.onBoletoError(boletoResponseHolder.response?.error ?: ref)
            }
        }

        override fun onError(e: Throwable) {
            ParcelUtils.logError(e, "expection", "Error ", e, "LoginModel")
            // The listed exception types get the message_internet_error string as userMessage; any
            // other Throwable keeps the default retry text, and ref is reported either way.
            if (e is RuntimeException || e is SocketTimeoutException || e is HttpException ||
                e is IllegalStateException || e is JSONException ||
                e is InternalException
            ) ref.message.userMessage = context.getString(R.string.message_internet_error)
            listener.onBoletoError(ref)
        }
    }
}
