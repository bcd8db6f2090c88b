/*
 * Sends two signed session requests through Retrofit, one tagged ws44 from CallbackParams and one
 * tagged ws13 from SessionParams, and turns each outcome into a listener call. Both methods build
 * a per-call fallback ErrorMessage, fill and sign the parameter map, then subscribe an anonymous
 * object. Its b routes a holder by its error block, and its d sends a throwable to onError with
 * the fallback. That object is returned so the caller can keep it, and GarnoRoPresenterImpl adds
 * it to its disposables.
 */
package app.garnoro

import android.content.Context
import app.api.model.ActiveVehicleResponseHolder
import app.forms.RequestUtils
import app.model.ApiError
import app.model.ErrorMessage
import com.android.tools.r8.GeneratedOutlineSupport as ParcelUtils
import br.com.renvavex.mobfacil.R
import gateway.session.CallbackParams
import gateway.session.SessionApi
import gateway.session.SessionParams
import network.client.RetrofitProvider as RetrofitApi
import org.json.JSONException
import java.net.SocketTimeoutException

class GarnoRoInteractor()
    : GarnoRoModel {

    override fun loadGarnoRo(context: Context,
                                    request: CallbackParams,
                                    listener: GarnoRoModel.GarnoRoListener): z.a.k.b {

        // Each call builds its own instance because d may overwrite userMessage. A shared instance
        // would carry one failure's text into later calls.
        val errorMessage = ErrorMessage().apply {
            message = ApiError().apply {
                userTitle = "Alerta"
                userMessage = "Por favor, tente novamente!"
            }
        }

        val service = RetrofitApi(context)
                .retrofit
                .create(SessionApi::class.java)
        val params = ParcelUtils.createParams("ws44")
        // Request entries are merged over whatever createParams put in the map, so a key present
        // in both takes the request's value.
        params.putAll(request.params)
        // The parameters are signed with a checksum of their query string
        val checksum = RequestUtils.getCheckSumString(RequestUtils.getQuery(params))
        // The checksum is computed before this key exists, so it does not cover itself, and a
        // request entry named checksum is replaced here.
        params["checksum"] = checksum

        // The reply and any failure reach the listener as for ws13.
        val observer = object : z.a.o.a<ActiveVehicleResponseHolder>() {
                    override fun a() {

                    }

                    override fun b(data: ActiveVehicleResponseHolder) {
                        // A holder without an error block gets a fresh ErrorMessage, so isError
                        // alone chooses between onError and onSuccess.
                        val errorMsg = data.response.error ?: ErrorMessage()
                        if (errorMsg.isError) listener.onError(errorMsg) else listener.onSuccess(data)
                    }

                    override fun d(error: Throwable) {
                        ParcelUtils.logError(error, "expection", "Error ", error, "GarnoRoModel")
                        // Any listed type, every RuntimeException subtype included, swaps the text
                        // for message_internet_error; a SocketTimeoutException, for example, shows
                        // that string. Any other throwable keeps the retry text, and the title
                        // stays in both cases.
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
        ParcelUtils.withMessage(service.getRequest(params).subscribeOn(z.a.r.a.b),
                "RetrofitApi(context)\n   \u2026dSchedulers.mainThread())")
                .subscribe(observer)
        // Returned after subscribe, so the caller holds the same object whose b or d reaches the
        // listener.
        return observer
    }

    override fun loadGarnoRoWithVehicle(context: Context,
                                    request: SessionParams,
                                    listener: GarnoRoModel.GarnoRoListener): z.a.k.b {

        val errorMessage = ErrorMessage().apply {
            message = ApiError().apply {
                userTitle = "Alerta"
                userMessage = "Por favor, tente novamente!"
            }
        }

        val service = RetrofitApi(context)
                .retrofit
                .create(SessionApi::class.java)
        // This follows the same flow as loadGarnoRo except for the ws13 tag, the SessionParams
        // input and the getRequestCopy call below.
        val params = ParcelUtils.createParams("ws13")
        params.putAll(request.params)
        // The parameters are signed with a checksum of their query string
        val checksum = RequestUtils.getCheckSumString(RequestUtils.getQuery(params))
        params["checksum"] = checksum

        val observer = object : z.a.o.a<ActiveVehicleResponseHolder>() {
                    override fun a() {

                    }

                    override fun b(data: ActiveVehicleResponseHolder) {
                        val errorMsg = data.response.error ?: ErrorMessage()
                        if (errorMsg.isError) {
                            listener.onError(errorMsg)
                        } else {
                            listener.onSuccess(data)
                        }

                    }

                    override fun d(error: Throwable) {
                        ParcelUtils.logError(error, "expection", "Error ", error, "GarnoRoModel")
                        // The classification matches loadGarnoRo: matching types get
                        // message_internet_error and any other throwable keeps the retry text.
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
        ParcelUtils.withMessage(service.getRequestCopy(params).subscribeOn(z.a.r.a.b),
                "RetrofitApi(context)\n   \u2026dSchedulers.mainThread())")
                .subscribe(observer)
        return observer
    }
}
