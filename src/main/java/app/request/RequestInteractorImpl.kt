/*
 * Sends two kinds of signed form requests to QrApi and turns each reply into a Callback call. Each
 * method builds a fresh Retrofit service and fills a map with a task code, the caller's parameters
 * and a checksum of those. It then subscribes an observer that runs the call on the IO scheduler
 * and reports on the main thread. A reply whose nested error code is 200 counts as answered, and
 * its error flag picks the error or success callback; any other code, or a thrown error, ends in
 * onError. The returned observer is the handle for cancelling the call.
 */
package app.request

import android.content.Context
import android.util.Log
import app.api.model.ReleaseResponseHolder
import app.api.model.TicketsVehiclesResponseHolder
import app.forms.RequestUtils
import app.model.ApiError
import app.model.ErrorMessage
import app.network.qr.QrApi
import app.network.qr.QrTicketParams
import app.network.qr.UsageParams
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import network.client.RetrofitProvider
import org.json.JSONException
import java.net.SocketTimeoutException

class RequestInteractorImpl : RequestInteractor {


    override fun submitPrimary(
        context: Context,
        request: UsageParams,
        listener: RequestInteractor.Callback,
    ): Disposable {

        // Fallback message sent when the reply carries no error object or the call itself fails;
        // the observer below captures it, so it lives as long as the request.
        val errorMessage = ErrorMessage()
        errorMessage.message = ApiError()
        errorMessage.message.userTitle = "Alerta"
        errorMessage.message.userMessage = "Por favor, tente novamente!"

        // A new provider and service are built on every call, from the given context.
        val retrofitApi = RetrofitProvider(context).getRetrofit().create(QrApi::class.java)

        val hashMap = HashMap<String, String>()

        // Order matters here. The task code goes in first, so an entry named task in request.map
        // replaces it. The checksum is computed over the query built from the map before the
        // checksum key itself is added.
        with(hashMap) {
            put("task", "ws26")
            putAll(request.map)
            val query = RequestUtils.getQuery(this)

            val checkSum = RequestUtils.getCheckSumString(query)

            this["checksum"] = checkSum

        }

        val primaryObserver: DisposableObserver<ReleaseResponseHolder> = object : DisposableObserver<ReleaseResponseHolder>() {
            override fun onNext(response: ReleaseResponseHolder) {

                // A null at any link of response, error or message gives a null status, which
                // takes the else branch.
                val status = response.response?.error?.message?.errorCode

                // Example: errorCode 200 with isError false goes to onSuccess; errorCode 200 with
                // isError true, or any other code such as 500, goes to onError.
                if (status == 200) {

                    // With status 200 the error object cannot be null, so the empty ErrorMessage
                    // fallback is not reached on this path.
                    val releaseErrorMessage: ErrorMessage = response.response?.error ?: ErrorMessage()
                    if (releaseErrorMessage.isError) {
                        listener.onError(releaseErrorMessage)
                    } else {
                        listener.onSuccess(response)
                    }
                } else {
                    // With any other status and no error object, the listener gets the default
                    // error.
                    listener.onError(response.response?.error ?: errorMessage)
                }
            }

            // Whatever the throwable's type, the listener receives the shared fallback message.
            override fun onError(expection: Throwable) {
                Log.e("LoginModel", "Error $expection")
                if (expection is RuntimeException || expection is SocketTimeoutException || expection is g0.j || expection is IllegalStateException || expection is JSONException || expection is x.e.d.v_2) {
                    errorMessage.message.userMessage = "Por favor, tente novamente!"
                }
                listener.onError(errorMessage)
            }

            // Results are reported from onNext and onError only, so completion needs no action.
            override fun onComplete() {

            }
        }

        // subscribeWith returns the same observer, so the object returned below is the live
        // subscription; the HTTP call runs on the IO scheduler and the callbacks arrive on the
        // main thread.
        retrofitApi.getQrStatus(hashMap).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(primaryObserver)

        // Disposing this stops further callbacks to the listener.
        return primaryObserver
    }


    /**
     * Follows the same flow as submitPrimary, using task code ws8, the getTicket endpoint and
     * onResponse as the success callback.
     */
    override fun submitSecondary(
        context: Context,
        request: QrTicketParams,
        listener: RequestInteractor.Callback,
    ): Disposable {
        val errorMessage = ErrorMessage()
        errorMessage.message = ApiError()
        errorMessage.message.userTitle = "Alerta"
        errorMessage.message.userMessage = "Por favor, tente novamente!"

        val retrofitApi = RetrofitProvider(context).getRetrofit().create(QrApi::class.java)

        val hashMap = HashMap<String, String>()
        // The same ordering rule applies: the task code first, then the caller's entries, then the
        // checksum of that query.
        with(hashMap) {
            put("task", "ws8")
            putAll(request.map)
            val query = RequestUtils.getQuery(this)

            val checkSum = RequestUtils.getCheckSumString(query)

            this["checksum"] = checkSum

        }
        val secondaryObserver: DisposableObserver<TicketsVehiclesResponseHolder> =
            object : DisposableObserver<TicketsVehiclesResponseHolder>() {
                override fun onNext(response: TicketsVehiclesResponseHolder) {

                    val status = response.response?.error?.message?.errorCode
                    // A 200 code whose error object flags an error still goes to onError.
                    if (status == 200) {

                        val releaseErrorMessage: ErrorMessage = response.response?.error ?: ErrorMessage()
                        if (releaseErrorMessage.isError) {
                            listener.onError(releaseErrorMessage)
                        } else {
                            listener.onResponse(response)
                        }
                    } else {
                        listener.onError(response.response?.error ?: errorMessage)
                    }
                }

                override fun onError(expection: Throwable) {
                    Log.e("LoginModel", "Error $expection")
                    if (expection is RuntimeException || expection is SocketTimeoutException || expection is g0.j || expection is IllegalStateException || expection is JSONException || expection is x.e.d.v_2) {
                        errorMessage.message.userMessage = "Por favor, tente novamente!"
                    }
                    listener.onError(errorMessage)
                }

                override fun onComplete() {

                }
            }
        retrofitApi.getTicket(hashMap).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(secondaryObserver)

        return secondaryObserver
    }
}
