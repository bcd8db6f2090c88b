/*
 * Sends two parking calls over Retrofit through ParkingApi and maps the replies onto
 * ProductCallback. registerProduct posts LocationRequest2.map via fetchParkingStatus and reports
 * through ParkingObserver to onSuccess. activateProduct posts ParkingStartRequest.map via
 * fetchParkingRate and reports through ParkingBuyObserver to onResponse. Both build a per-call
 * default ErrorMessage, add a checksum over the request map, subscribe the observer and return it,
 * and both observers follow the same rules for error codes and throwables.
 */
package app.parking

import android.content.Context
import app.api.model.BuyResponse
import app.api.model.ParkingOptionResponseHolder
import app.forms.RequestUtils as Utility
import app.model.ApiError
import app.model.ErrorMessage
import app.request.parking.LocationRequest2
import app.request.parking.ParkingApi
import app.request.parking.ParkingStartRequest
import br.com.renvavex.mobfacil.R
import network.client.RetrofitProvider as RetrofitApi
import org.json.JSONException
import java.net.SocketTimeoutException

class ParkingRemoteInteractor : ProductInteractor {

    override fun registerProduct(
            context: Context,
            productRequest: LocationRequest2,
            registerListener: ProductCallback
    ): z.a.k.b {

        // Built fresh for each call so that d in the observer can overwrite its message without
        // touching other requests.
        val errorMessage = ErrorMessage().apply {
            this.message = ApiError().apply {
                userTitle = "Alerta"
                userMessage = "Por favor, tente novamente!"
            }
        }

        //Create the RETRO call
        val requestHolder = RetrofitApi(context).retrofit.create(ParkingApi::class.java)

        // The checksum is computed over the query from the filled map and inserted afterwards, so
        // any entries added after this point would be left out of it.
        val request = x.b.a.a.a.p("ws47").also {
            it.putAll(productRequest.map)
        }.let {
            val query = Utility.getQuery(it)
            val checksum = Utility.getCheckSumString(query)
            it.put("checksum", checksum)
            it
        }

        val observable = x.b.a.a.a.m(request.let {
            requestHolder.fetchParkingStatus(it).subscribeOn(z.a.r.a.b)
        }, "RetrofitApi(context)\n   \u2026dSchedulers.mainThread())")
        val disposable = ParkingObserver(registerListener, errorMessage, context)
        observable.subscribe(disposable)
        return disposable
    }

    override fun activateProduct(
            context: Context,
            productRequest: ParkingStartRequest,
            registerListener: ProductCallback
    ): z.a.k.b {
        val errorMessage = ErrorMessage().apply {
            this.message = ApiError().apply {
                userTitle = "Alerta"
                userMessage = "Por favor, tente novamente!"
            }
        }

        //Create the RETRO call
        val requestHolder = RetrofitApi(context).retrofit.create(ParkingApi::class.java)

        // Same signing steps as registerProduct, starting from the ws48 map and
        // ParkingStartRequest.map.
        val request = x.b.a.a.a.p("ws48").also {
            it.putAll(productRequest.map)
        }.let {
            val query = Utility.getQuery(it)
            val checksum = Utility.getCheckSumString(query)
            it.put("checksum", checksum)
            it
        }

        val observable = x.b.a.a.a.m(request.let {
            requestHolder.fetchParkingRate(it).subscribeOn(z.a.r.a.b)
        }, "RetrofitApi(context)\n   \u2026dSchedulers.mainThread())")
        val disposable = ParkingBuyObserver(registerListener, errorMessage, context)
        observable.subscribe(disposable)
        return disposable
    }

    class ParkingObserver(private val listener: ProductCallback, private val errorMessage: ErrorMessage, private val context: Context) : z.a.o.a<ParkingOptionResponseHolder>() {
        override fun b(model: ParkingOptionResponseHolder) {
            // Only an errorCode of exactly 200 reaches the isError check. For example, code 200
            // with isError false calls onSuccess(model), while code 401 with an error present
            // sends that server error to onError.
            if (model.response?.error?.message?.errorCode == 200) {

                val response = model.response?.error
                        ?: ErrorMessage()
                if (response.isError)
                    listener.onError(response)
                else
                    listener.onSuccess(model)
            } else {
                // If response or error is null here, neither listener method runs, so the
                // presenter gets no callback and its setEnabled(false) is not reached.
                if (model.response?.error != null)
                    listener.onError(model.response?.error!!)
            }
        }

        override fun d(e: Throwable) {
            x.b.a.a.a.C(e, "expection", "Error ", e, "LoginModel")
            when (e) {
                is RuntimeException, is SocketTimeoutException, is g0.j, is IllegalStateException, is JSONException, is x.e.d.v -> {
                    // The listed types replace the retry text with the message_internet_error
                    // string. Any other throwable keeps the default text, and onError follows in
                    // both cases.
                    errorMessage.message.userMessage = context.getString(R.string.message_internet_error)
                }
            }
            (listener.onError(errorMessage))

        }

        override fun a() {
        }
    }

    class ParkingBuyObserver(private val listener: ProductCallback, private val errorMessage: ErrorMessage, private val context: Context) : z.a.o.a<BuyResponse>() {
        override fun b(model: BuyResponse) {
            // Same code-200 rule as ParkingObserver, but a success goes to onResponse with the
            // BuyResponse.
            if (model.response?.error?.message?.errorCode == 200) {

                val response = model.response?.error
                        ?: ErrorMessage()
                if (response.isError)
                    listener.onError(response)
                else
                    listener.onResponse(model)
            } else {
                if (model.response?.error != null)
                    listener.onError(model.response?.error!!)
            }
        }

        override fun d(e: Throwable) {
            x.b.a.a.a.C(e, "expection", "Error ", e, "LoginModel")
            when (e) {
                is RuntimeException, is SocketTimeoutException, is g0.j, is IllegalStateException, is JSONException, is x.e.d.v -> {
                    errorMessage.message.userMessage = context.getString(R.string.message_internet_error)
                }
            }
            (listener.onError(errorMessage))
        }

        override fun a() {
        }
    }

}
