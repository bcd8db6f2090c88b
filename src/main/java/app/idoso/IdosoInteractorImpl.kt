/*
 * Sends an elderly-location request and turns the reply into TicketListener calls. Each call
 * builds a fallback ErrorMessage, builds a parameter map with a checksum, subscribes IdosoCallback
 * to the service call, and returns that callback. The fallback error is shared by the setup code
 * and the callback, so every failure path that has no error of its own from the server reports
 * that same object.
 */
package app.idoso

import android.content.Context
import app.api.model.ApiResponse
import app.forms.RequestUtils as Utility
import app.maps.listener.TicketListener
import app.model.ApiError
import app.model.ErrorMessage
import network.client.RetrofitProvider as RetrofitApi
import org.json.JSONException
import parking.request.DetailApi
import parking.request.ElderlyLocationRequest
import java.net.SocketTimeoutException

class IdosoInteractorImpl : IdosoInteractor {
    override fun requestIdoso(context: Context, request: ElderlyLocationRequest, listener: TicketListener): z.a.k.b {
        // Holder for the fallback error; it is filled before the request starts, so the callback
        // can always send a non-null ErrorMessage.
        val error = b0.o.c.v_2<ErrorMessage>()

        ErrorMessage().also { errorMessage ->
            errorMessage.message = ApiError().apply {
                this.userTitle = "Alerta"
                this.userMessage = "Por favor, tente novamente!"
            }
            error.e = errorMessage
        }

        val providerRetrofit = RetrofitApi(context).retrofit

        val service = providerRetrofit.create(DetailApi::class.java)

        // The map starts from what x.b.a.a.a.p("ws23") returns and then takes every request param,
        // so a request key with the same name overwrites the base entry.
        val paramMap = x.b.a.a.a.p("ws23").apply {
            putAll(request.params)
        }
        // the checksum is computed over the query built from the params
        paramMap["checksum"] = Utility.getCheckSumString(Utility.getQuery(paramMap))

        val subscription = service.fetchDetail(paramMap).run {
            subscribeOn(z.a.r.a.b)
        }.run {
            x.b.a.a.a.m(this, "RetrofitApi(context)\n   \u2026dSchedulers.mainThread())")
        }

        // The returned object is the same subscriber, so whoever keeps it holds the handle to this
        // request.
        return IdosoCallback(listener, error).also {
            subscription.subscribe(it)
        }
    }

    /**
     * Subscriber for one request: b handles a reply and d handles a thrown error; both end in
     * exactly one listener call.
     */
    class IdosoCallback(private val listener: TicketListener, private val error: b0.o.c.v_2<ErrorMessage>) : z.a.o.a<Any>() {
        override fun a() = Unit
        /**
         * The one success path is errorCode 200 with isError false; with no data or no error
         * block, the fallback error is sent.
         */
        override fun b(o: Any) {
            // The reply must be an ApiResponse; any other type throws ClassCastException here.
            with(o as ApiResponse) {
                this.data?.let { apiData ->
                    apiData.error?.also {
                        // Examples: errorCode 200 with isError false goes to onDataChanged; 200
                        // with isError true, 500, or a null code each send the server's own error
                        // block to showError.
                        when {
                            it.message?.errorCode == 200 ->
                                if (it.isError) listener.showError(it) else listener.onDataChanged(o)
                            else -> listener.showError(it)
                        }
                    }
                } ?: listener.showError(error.e)
            }
        }

        override fun d(e: Throwable) {
            x.b.a.a.a.C(e, "expection", "Error ", e, "OldmanModel")

            // For the listed types the fallback userMessage is set again to the same retry text;
            // any other throwable leaves the fallback as built.
            when (e) {
                is RuntimeException,
                is SocketTimeoutException,
                is g0.j,
                is IllegalStateException,
                is JSONException,
                is x.e.d.v_2 -> error.e.message?.userMessage = "Por favor, tente novamente!"
                else -> {

                }
            }

            // Runs for every throwable, so the listener always hears about a failure.
            listener.showError(error.e)
        }

    }
}
