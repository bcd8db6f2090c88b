/*
 * Sends card deletion and registration requests through Retrofit and turns each reply or failure
 * into a call on a TicketListener. Both methods follow the same path. They build a default
 * ErrorMessage, assemble a parameter map and append a checksum over its query string. They then
 * subscribe an observer that runs the call on the io scheduler and delivers results on the Android
 * main thread. The observer is the Disposable handed back to the caller, and it shares only the
 * ErrorMessage created for its own call.
 */
package creditcard.presenter

import android.content.Context
import app.api.model.CreditCardResponseHolder
import app.cards.operation.CardDetailsParams
import app.cards.operation.CardOperationApi
import app.cards.operation.CardOperationParams
import app.forms.RequestUtils as Utility
import app.maps.listener.TicketListener
import app.model.ApiError
import app.model.ErrorMessage
import com.android.tools.r8.GeneratedOutlineSupport as ParcelUtils
import br.com.renvavex.mobfacil.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import network.client.RetrofitProvider as RetrofitApi
import org.json.JSONException
import java.net.SocketTimeoutException

class CreditCardInteractorImpl : CreditCardInteractor {
    override fun deleteCard(context: Context, deleteCardRequest: CardOperationParams,
                            listener: TicketListener): Disposable {
        // A fresh default alert is made per call; the observer sends it when the reply has no
        // error block of its own or the request fails.
        val errorMessage = ErrorMessage()
        val apiError = ApiError()
        errorMessage.message = apiError
        apiError.userTitle = "Alerta"
        apiError.userMessage = "Por favor, tente novamente!"

        val api = RetrofitApi(context).getRetrofit().create(CardOperationApi::class.java)
        // Entries from the request's params replace same-named keys produced by createParams,
        // because putAll overwrites.
        val queryMap = ParcelUtils.createParams("ws3")
        queryMap.putAll(deleteCardRequest.params)
        val queryString = Utility.getQuery(queryMap)
        // The checksum covers only the entries present when the query string was built, so every
        // parameter must be put before this line; the checksum key itself is added afterwards and
        // is not covered.
        val checkSumString = Utility.getCheckSumString(queryString)
        queryMap["checksum"] = checkSumString

        // subscribeOn puts the network call on the io scheduler, and observeOn moves onNext and
        // onError to the main thread, where the listener may touch views.
        val observable = api.requestCardOperation(queryMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        val observer = DeleteCardObserver(listener, errorMessage, context)
        observable.subscribe(observer)
        // The observer is returned so that disposing it unsubscribes from this request.
        return observer
    }

    /**
     * Holds the per-call ErrorMessage, which onError may change before passing it on.
     */
    class DeleteCardObserver(private val listener: TicketListener, private val errorMessage: ErrorMessage,
                             private val context: Context) : DisposableObserver<CreditCardResponseHolder>() {
        override fun onComplete() {}

        override fun onNext(response: CreditCardResponseHolder) {
            // Any errorCode other than 200, including a missing error block, takes this branch;
            // with a null error block the listener gets the default alert.
            if (response.response?.error?.message?.errorCode != 200) {
                listener.onError(response.response?.error ?: errorMessage)
            } else {
                // With code 200, the reply's error block still decides: if its isError flag is set
                // it goes to onError, otherwise the whole response goes to onDataChanged.
                val messageError = response.response?.error ?: ErrorMessage()
                if (messageError.isError) {
                    listener.onError(messageError)
                } else {
                    listener.onDataChanged(response)
                }
            }
        }

        override fun onError(e: Throwable) {
            ParcelUtils.logError(e, "expection", "Error ", e, "LoginModel")
            // For these exception types the default user message is replaced by the internet error
            // text; any other throwable keeps the default, and the listener is notified either
            // way.
            if (e is RuntimeException || e is SocketTimeoutException || e is g0.j
                    || e is IllegalStateException || e is JSONException || e is x.e.d.v_2) {
                errorMessage.message.userMessage = context.getString(R.string.message_internet_error)
            }
            listener.onError(errorMessage)
        }
    }

    override fun registerCard(context: Context, creditCard: CardDetailsParams,
                              listener: TicketListener): Disposable {
        val errorMessage = ErrorMessage()
        val apiError = ApiError()
        errorMessage.message = apiError
        apiError.userTitle = "Alerta"
        apiError.userMessage = "Por favor, tente novamente!"

        val api = RetrofitApi(context).getRetrofit().create(CardOperationApi::class.java)
        val queryMap = ParcelUtils.createParams("ws2")
        queryMap.putAll(creditCard.params)
        val queryString = Utility.getQuery(queryMap)
        val checkSumString = Utility.getCheckSumString(queryString)
        queryMap["checksum"] = checkSumString

        val observable = api.requestCardStatus(queryMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        val observer = RegisterCardObserver(listener, errorMessage, context)
        observable.subscribe(observer)
        return observer
    }

    /**
     * Handles replies of requestCardStatus exactly as DeleteCardObserver handles deletion replies.
     */
    class RegisterCardObserver(private val listener: TicketListener, private val errorMessage: ErrorMessage,
                               private val context: Context) : DisposableObserver<CreditCardResponseHolder>() {
        override fun onComplete() {}

        override fun onNext(response: CreditCardResponseHolder) {
            if (response.response?.error?.message?.errorCode != 200) {
                listener.onError(response.response?.error ?: errorMessage)
            } else {
                val messageError = response.response?.error ?: ErrorMessage()
                if (messageError.isError) {
                    listener.onError(messageError)
                } else {
                    listener.onDataChanged(response)
                }
            }
        }

        override fun onError(e: Throwable) {
            ParcelUtils.logError(e, "expection", "Error ", e, "LoginModel")
            if (e is RuntimeException || e is SocketTimeoutException || e is g0.j
                    || e is IllegalStateException || e is JSONException || e is x.e.d.v_2) {
                errorMessage.message.userMessage = context.getString(R.string.message_internet_error)
            }
            listener.onError(errorMessage)
        }
    }
}
