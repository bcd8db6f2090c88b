/*
 * Sends an irregularity request and maps the outcome onto IrregularityCallback. It builds a
 * fallback ErrorMessage, makes a parameter map whose checksum covers every param, subscribes an
 * inline subscriber to the service call, and returns that subscriber. The reply path sends the
 * server's error block when one exists. The throw path always sends the fallback, whose text may
 * first be replaced by a string resource from the captured context.
 */
package app.irregularity

import android.content.Context
import app.api.model.IrregularityResponseHolder
import app.forms.RequestUtils as Utility
import app.model.ApiError
import app.model.ErrorMessage
import app.request.vehicle.SessionParams
import app.request.vehicle.SessionService
import br.com.renvavex.mobfacil.R
import network.client.RetrofitProvider as RetrofitApi
import org.json.JSONException
import java.net.SocketTimeoutException

class IrregularityInteractorImpl : IrregularityInteractor {
    override fun requestIrregularity(context: Context, request: SessionParams, listener: IrregularityInteractor.IrregularityCallback): z.a.k.b {
        val error = b0.o.c.v_2<ErrorMessage>()

        ErrorMessage().also { errorMessage ->
            errorMessage.message = ApiError().apply {
                this.userTitle = "Alerta"
                this.userMessage = "Por favor, tente novamente!"
            }
            error.e = errorMessage
        }

        val providerRetrofit = RetrofitApi(context).retrofit

        val service: SessionService = providerRetrofit.create(SessionService::class.java)

        // The base map from x.b.a.a.a.p("ws54") comes first, so same-named request params
        // overwrite its entries.
        val paramMap = x.b.a.a.a.p("ws54").apply {
            putAll(request.paramMap)
        }
        // the checksum is computed over the query built from the params
        paramMap["checksum"] = Utility.getCheckSumString(Utility.getQuery(paramMap))

        val subscription = service.request(paramMap).run {
            subscribeOn(z.a.r.a.b)
        }.run {
            x.b.a.a.a.m(this, "RetrofitApi(context)\n   \u2026dSchedulers.mainThread())")
        }

        return object : z.a.o.a<Any>() {
            override fun a() = Unit
            override fun b(o: Any) {
                // Any reply that is not an IrregularityResponseHolder throws ClassCastException
                // here.
                with(o as IrregularityResponseHolder) {
                    // If the response or its error block is missing, the fallback error is sent.
                    when (this.response?.error?.message?.errorCode) {
                        200 -> (this.response?.error ?: ErrorMessage()).also {
                            if (it.isError) listener.onError(it) else listener.onSuccess(o)
                        }
                        else -> listener.onError(this.response?.error ?: error.e)
                    }
                }
            }

            override fun d(e: Throwable) {
                x.b.a.a.a.C(e, "expection", "Error ", e, "LoginModel")

                // For the listed types the user text becomes the internet-error string read
                // through the captured context; any other throwable keeps the retry text.
                when (e) {
                    is RuntimeException,
                    is SocketTimeoutException,
                    is g0.j,
                    is IllegalStateException,
                    is JSONException,
                    is x.e.d.v_2 -> error.e.message?.userMessage = context.getString(R.string.message_internet_error)
                    else -> {

                    }
                }

                // Reached for every throwable, so the caller is always told the request ended.
                listener.onError(error.e)
            }

        }.also {
            subscription.subscribe(it)
        }
    }


}
