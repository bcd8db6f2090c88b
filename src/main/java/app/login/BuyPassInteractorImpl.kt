/*
 * Sends a buy-pass request through CardLookupApi.fetchCard and maps its result onto
 * BuyPassListener calls. requestBuyPass merges the request params into a map made from the string
 * "ws11" and adds a checksum. It subscribes on the IO scheduler and observes on the main thread.
 * BuyPassCallback reports the ApiResponse or an ErrorMessage, and a per-call fallback error covers
 * responses with no error object and failed calls.
 */
package app.login

import android.content.Context
import app.api.model.ApiResponse
import app.cards.request.CardLookupApi
import app.cards.request.CardTokenParams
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
import com.google.gson.JsonSyntaxException as InternalException
import com.android.tools.r8.GeneratedOutlineSupport as ParcelUtils
import java.net.SocketTimeoutException

class BuyPassInteractorImpl : BuyPassInteractor {

    override fun requestBuyPass(context: Context, request: CardTokenParams, listener: BuyPassListener): Disposable {
        val errorMessage = ErrorMessage().apply {
            message = ApiError().apply {
                userTitle = "Alerta"
                userMessage = "Por favor, tente novamente!"
            }
        }

        val api = RetrofitProvider(context).getRetrofit().create(CardLookupApi::class.java)
        return request.params.let { params ->
            return@let ParcelUtils.createParamMap("ws11").run {
                putAll(params)

                // The checksum is computed over the map before its own key is added, so params
                // must be merged first; a "checksum" supplied in params gets overwritten.
                val checkSum = RequestUtils.getCheckSumString(RequestUtils.getQuery(this))
                put("checksum", checkSum)
                // The returned callback is the Disposable the presenter tracks; disposing it stops
                // later listener calls.
                api.fetchCard(this)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(BuyPassCallback(listener, errorMessage)) as Disposable
            }
        }
    }

    class BuyPassCallback(
        private val listener: BuyPassListener,
        private val ref: ErrorMessage
    ) : DisposableObserver<ApiResponse>() {

        override fun onComplete() {
        }

        override fun onNext(buyPassResponseHolder: ApiResponse) {
            // A null anywhere in the chain yields a null code and the else branch; with no error
            // object the fallback ref is reported.
            when (buyPassResponseHolder.response?.error?.message?.errorCode) {
                // A 200 code could only be read through a non-null error, so the !! holds. With
                // isError false, for example, the whole ApiResponse goes to onBuyPassResponse.
                200 -> buyPassResponseHolder.response!!.error!!.let { errorMessage ->
                    if (errorMessage.isError) listener.onBuyPassError(errorMessage)
                    else listener.onBuyPassResponse(buyPassResponseHolder)
                }

                else -> listener.onBuyPassError(buyPassResponseHolder.response?.error ?: ref)
            }
        }

        override fun onError(e: Throwable) {
            ParcelUtils.logError(e, "expection", "Error ", e, "LoginModel")
            // The listed types get the same retry text ref already holds, so every failure reaches
            // onBuyPassError with that default message.
            if (e is RuntimeException || e is SocketTimeoutException || e is HttpException ||
                e is IllegalStateException || e is JSONException ||
                e is InternalException
            ) ref.message.userMessage = "Por favor, tente novamente!"
            listener.onBuyPassError(ref)
        }
    }
}
