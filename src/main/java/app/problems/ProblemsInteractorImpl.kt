/*
 * Sends the ws37 ticket request built from TicketParams.ticketMap, signed by a checksum, and
 * reports the outcome to a TicketListener. A reply counts only when its error block carries
 * errorCode 200, and then isError chooses between onError and onDataChanged with the whole holder.
 * A thrown error reaches onError with the fallback alert, reworded for the listed failure types.
 * The subscribed object is returned for the caller to keep.
 */
package app.problems

import android.content.Context
import app.api.model.StationInsertProblemResponseHolder
import app.forms.RequestUtils
import app.maps.listener.TicketListener
import app.model.ApiError
import app.model.ErrorMessage
import app.request.ticket.TicketParams
import app.request.ticket.TicketService
import com.android.tools.r8.GeneratedOutlineSupport as ParcelUtils
import br.com.renvavex.mobfacil.R
import network.client.RetrofitProvider as RetrofitApi
import org.json.JSONException
import java.net.SocketTimeoutException

class ProblemsInteractorImpl : ProblemsInteractor {

    override fun fetchProblems(context: Context,
                                  request: TicketParams,
                                  listener: TicketListener): z.a.k.b {

        // Built per call and used both for thrown errors and for replies with no error block.
        val errorMessage = ErrorMessage().apply {
            message = ApiError().apply {
                userTitle = "Alerta"
                userMessage = "Por favor, tente novamente!"
            }
        }

        val service = RetrofitApi(context)
                .retrofit
                .create(TicketService::class.java)
        val params = ParcelUtils.createParams("ws37")
        params.putAll(request.ticketMap)
        // The parameters are signed with a checksum of their query string
        val checksum = RequestUtils.getCheckSumString(RequestUtils.getQuery(params))
        // Computed before this key is added, so the checksum does not cover itself, and a
        // ticketMap entry named checksum is overwritten.
        params["checksum"] = checksum

        val observer = object : z.a.o.a<StationInsertProblemResponseHolder>() {
                    override fun a() {

                    }

                    override fun b(data: StationInsertProblemResponseHolder) {
                        // The safe-call chain yields null when response, error or message is
                        // missing, and null never equals 200, so such replies take the else
                        // branch. For example, code 200 with isError false reaches onDataChanged,
                        // while code 401 goes to onError with that block.
                        if (data.response?.error?.message?.errorCode == 200) {
                            // Inside this branch the error block is non-null, because its code was
                            // just read as 200.
                            val errorMsg = data.response?.error ?: ErrorMessage()
                            if (errorMsg.isError) {
                                listener.onError(errorMsg)
                            } else {
                                listener.onDataChanged(data)
                            }

                        } else {
                            // Any other code is reported with its error block. If it is
                            // null, the listener gets the generic alert.
                            listener.onError(data.response?.error ?: errorMessage)
                        }

                    }

                    override fun d(error: Throwable) {
                        ParcelUtils.logError(error, "expection", "Error ", error, "LoginModel")
                        // Matching types, RuntimeException subtypes included, replace the retry
                        // text with message_internet_error before the fallback is sent.
                        if (error is RuntimeException
                                || error is SocketTimeoutException
                                || error is g0.j
                                || error is IllegalStateException
                                || error is JSONException
                                || error is x.e.d.v_2) {
                            errorMessage.message.userMessage = context.getString(R.string.message_internet_error)
                        }
                        listener.onError(errorMessage)
                    }

                }
        ParcelUtils.withMessage(service.request(params).subscribeOn(z.a.r.a.b),
                "RetrofitApi(context)\n   \u2026dSchedulers.mainThread())")
                .subscribe(observer)

        return observer
    }
}
