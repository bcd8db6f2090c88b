/*
 * Runs the three rate requests over Retrofit with RxJava and turns each reply into one Callback
 * call. Every fetch method builds a fresh fallback ErrorMessage and a parameter map seeded by an
 * operation code and signed with a checksum. It then subscribes a private observer on the io
 * scheduler, with delivery on the Android main thread. The observer is also returned as the
 * Disposable. Observers route a reply by its nested error code and isError flag, and turn
 * transport exceptions into the fallback error.
 */
package app.openrate

import android.content.Context
import android.util.Log
import app.api.model.OpenRatesResponseHolder
import app.api.model.RateResponseHolder
import app.forms.RequestUtils as Utility
import app.model.ApiError
import app.model.ErrorMessage
import app.request.vehicle.CardParams
import app.request.vehicle.DeviceParams
import app.request.vehicle.RequestApi
import app.request.vehicle.VehicleLocationParams
import br.com.renvavex.mobfacil.R
import com.android.tools.r8.GeneratedOutlineSupport as SharedCode
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import network.client.RetrofitProvider as RetrofitApi
import org.json.JSONException
import java.net.SocketTimeoutException

class RateInteractorImpl : RateInteractor {

    override fun fetchOpenRates(
        context: Context,
        request: CardParams,
        listener: RateInteractor.Callback
    ): Disposable {

        // A fresh fallback is made on every call because the observer may overwrite its
        // userMessage on failure; a shared instance would carry that text into later requests.
        val default = ErrorMessage()
        default.message = ApiError()
        default.message.userTitle = "Alerta"
        default.message.userMessage = "Por favor, tente novamente!"

        // A new Retrofit instance and RequestApi proxy are built on every call from the given
        // context.
        val builder = RetrofitApi(context).retrofit
        val api = builder.create(RequestApi::class.java)


        // The map holds the operation code's shared params plus the request's own entries. The
        // checksum is computed over the query string of exactly these entries, so it has to be
        // added last: an entry put in afterwards would not be covered by it.
        val maps = SharedCode.createParams("ws39")
        maps.putAll(request.paramMap)
        val query = Utility.getQuery(maps)
        val checksum = Utility.getCheckSumString(query)
        maps["checksum"] = checksum


        // Work runs on the io scheduler and callbacks arrive on the main thread, so the listener
        // can update views directly.
        val call = api.requestPrimary(maps)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        val observer = OpenRatesObserver(listener, default, context)

        call.subscribeWith(observer)

        // Returning the observer lets the caller dispose it, which cancels the upstream request
        // and stops further callbacks.
        return observer

    }

    override fun fetchRecover(
        context: Context,
        request: DeviceParams,
        listener: RateInteractor.Callback
    ): Disposable {
        val default = ErrorMessage()
        default.message = ApiError()
        default.message.userTitle = "Alerta"
        default.message.userMessage = "Por favor, tente novamente!"

        val builder = RetrofitApi(context).retrofit
        val api = builder.create(RequestApi::class.java)

        // This is the same pipeline as fetchOpenRates, with another operation code and
        // requestSecondary; only the map contents and the observer differ.
        val maps = SharedCode.createParams("ws38")
        maps.putAll(request.paramMap)
        val query = Utility.getQuery(maps)
        val checksum = Utility.getCheckSumString(query)
        maps["checksum"] = checksum

        val call = api.requestSecondary(maps)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        val observer = RecoverObserver(listener, default, context)

        call.subscribeWith(observer)

        return observer

    }

    override fun fetchRates(
        context: Context,
        request: VehicleLocationParams,
        listener: RateInteractor.Callback
    ): Disposable {
        val default = ErrorMessage()
        default.message = ApiError()
        default.message.userTitle = "Alerta"
        default.message.userMessage = "Por favor, tente novamente!"

        val builder = RetrofitApi(context).retrofit
        val api = builder.create(RequestApi::class.java)


        // The same steps again for requestTertiary, but the reply goes to RatesObserver, which
        // reports failures through onError instead of onBlocked.
        val maps = SharedCode.createParams("ws46")
        maps.putAll(request.paramMap)
        val query = Utility.getQuery(maps)
        val checksum = Utility.getCheckSumString(query)
        maps["checksum"] = checksum

        val call = api.requestTertiary(maps)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        val observer = RatesObserver(listener, default, context)

        call.subscribeWith(observer)

        return observer


    }

    private class OpenRatesObserver(private val listener: RateInteractor.Callback, private val error:ErrorMessage,private val context: Context) :
        DisposableObserver<Any>() {


        override fun onNext(element: Any) {
            val result = element as OpenRatesResponseHolder

            // Dispatch hinges on the nested errorCode: only 200 counts as a processed reply.
            // Example: errorCode 200 with isError false calls onResponse with the whole holder;
            // 200 with isError true calls onBlocked; 401 calls onError with the reply's own error.
            when (result.response?.error?.message?.errorCode) {
                200 -> {
                    // This local error shadows the observer's fallback field, so the branch below
                    // reads the reply's error, not the default.
                    var error = result.response?.error
                    if (error == null) error = ErrorMessage()
                    when (error.isError) {
                        true -> {
                            listener.onBlocked(error)
                        }
                        else -> {
                            listener.onResponse(result)
                        }
                    }
                }
                else -> {
                    // A null response or a null error also lands here and reports the default error.
                    listener.onError(result.response?.error ?: error)
                }

            }

        }

        override fun onError(e: Throwable) {

            Log.e("LoginModel", "Error $e")

            // The listed types get the internet-error string as userMessage; any other Throwable
            // keeps the fallback text. Either way the fallback error goes through onBlocked, so
            // the presenter shows a dialog.
            when (e) {
                is RuntimeException, is SocketTimeoutException,
                is g0.j, is IllegalStateException,
                is JSONException, is x.e.d.v_2
                -> {
                    error.message.userMessage = context.getString(R.string.message_internet_error)
                }
            }

            listener.onBlocked(error)

        }

        override fun onComplete() {

        }


    }

    private class RecoverObserver(private val listener: RateInteractor.Callback, private val error:ErrorMessage,private val context: Context) :
        DisposableObserver<Any>() {


        /**
         * Routing matches OpenRatesObserver, and the reply is also cast to
         * OpenRatesResponseHolder, so the presenter's onResponse takes its else branch for recover
         * replies.
         */
        override fun onNext(element: Any) {
            val result = element as OpenRatesResponseHolder

            when (result.response?.error?.message?.errorCode) {
                200 -> {
                    var error = result.response?.error
                    if (error == null) error = ErrorMessage()
                    when (error.isError) {
                        true -> {
                            listener.onBlocked(error)
                        }
                        else -> {
                            listener.onResponse(result)
                        }
                    }
                }
                else -> {
                    listener.onError(result.response?.error ?: error)
                }

            }

        }

        override fun onError(e: Throwable) {

            Log.e("LoginModel", "Error $e")

            when (e) {
                is RuntimeException, is SocketTimeoutException,
                is g0.j, is IllegalStateException,
                is JSONException, is x.e.d.v_2
                -> {
                    error.message.userMessage = context.getString(R.string.message_internet_error)
                }
            }

            listener.onBlocked(error)

        }

        override fun onComplete() {

        }


    }

    private class RatesObserver(private val listener: RateInteractor.Callback, private val error:ErrorMessage,private val context: Context) :
        DisposableObserver<Any>() {


        /**
         * Unlike the other two observers, an isError reply goes to listener.onError rather than
         * onBlocked. The presenter then clears both loading and enabled states and calls
         * onDataLoaded instead of showing a dialog.
         */
        override fun onNext(element: Any) {
            val result = element as RateResponseHolder

            when (result.response?.error?.message?.errorCode) {
                200 -> {
                    var error = result.response?.error
                    if (error == null) error = ErrorMessage()
                    when (error.isError) {
                        true -> listener.onError(error)
                        else -> listener.onResponse(result)
                    }
                }
                else -> {
                    listener.onError(result.response?.error ?: error)
                }

            }

        }

        override fun onError(e: Throwable) {

            Log.e("LoginModel", "Error $e")

            when (e) {
                is RuntimeException, is SocketTimeoutException,
                is g0.j, is IllegalStateException,
                is JSONException, is x.e.d.v_2
                -> {
                    error.message.userMessage = context.getString(R.string.message_internet_error)
                }
            }

            // Transport failures also go to onError here, matching the isError case above.
            listener.onError(error)


        }

        override fun onComplete() {

        }


    }

}
