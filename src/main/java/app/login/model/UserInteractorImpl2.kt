/*
 * Sends an AddressRequest to the account API and reports the outcome to a UserInteractor.Listener.
 * login prepares a fallback ErrorMessage and builds the parameter map from createMap plus the
 * request values. It then adds a checksum of their query string and subscribes a dispatcher object
 * to postValidateRequest. The dispatcher's b callback routes the response to onSuccess or onError,
 * and its d callback turns thrown errors into onError. login returns the dispatcher so the caller
 * can keep it.
 */
package app.login.model

import com.android.tools.r8.GeneratedOutlineSupport.createMap
import com.android.tools.r8.GeneratedOutlineSupport.logError
import com.android.tools.r8.GeneratedOutlineSupport.track
import android.content.Context
import app.api.model.TermsResponse
import app.forms.RequestUtils as Utility
import app.model.ApiError
import app.model.ErrorMessage
import network.client.RetrofitProvider as RetrofitApi
import app.network.payload.AccountApi
import app.network.payload.AddressRequest
import br.com.renvavex.mobfacil.R
import java.net.SocketTimeoutException
import org.json.JSONException

class UserInteractorImpl2 : UserInteractor {
    override fun login(context: Context, address: AddressRequest, listener: UserInteractor.Listener): z.a.k.b {
        // The fallback error carries a generic title and retry message, and the failure path may
        // replace that message before sending it.
        val error = ErrorMessage()
        var apiError = ApiError()
        apiError.userTitle = "Alerta"
        apiError.userMessage = "Por favor, tente novamente!"
        error.message = apiError

        val service = RetrofitApi(context).client.create(AccountApi::class.java)
        val params = createMap("ws49")

        // Request values go in after the base map, so a key present in both ends up with the
        // request's value.
        params.putAll(address.values)

        // checksum is computed over the query string of all request params
        val query = Utility.getQuery(params)
        val checksum = Utility.getCheckSumString(query)

        // The checksum is added only after the query is built, so it is not part of its own input.
        params["checksum"] = checksum

        val dispatcher = object : z.a.o.a<TermsResponse>() {
            override fun b(data: TermsResponse) {
                // Only error code 200 counts as a possible success, and even then error.isError
                // sends it to onError.
                if (data.apiResponse != null && data.apiResponse!!.error?.message?.errorCode == 200) {
                    val error = if (data.apiResponse != null && data.apiResponse!!.error != null)
                        data.apiResponse!!.error!!
                    else
                        ErrorMessage()
                    if (error.isError)
                        listener.onError(error)
                    else
                        listener.onSuccess(data)
                } else if (data.apiResponse != null && data.apiResponse!!.error != null) {
                    listener.onError(data.apiResponse!!.error!!)
                }
            }

            override fun d(e: Throwable) {
                logError(e, "expection", "Error ", e, "LoginModel")
                // For the listed exception types the user message becomes the localized internet
                // error, and every throwable, listed or not, still ends in onError with the shared
                // error.
                if (e is RuntimeException || e is SocketTimeoutException || e is g0.j || e is IllegalStateException || e is JSONException || e is x.e.d.v_2)
                    error.message!!.userMessage = context.getString(R.string.message_internet_error)
                listener.onError(error)
            }

            override fun a() {}
        }

        val response = track(service.postValidateRequest(params).subscribeOn(z.a.r.a.b))
        response.subscribe(dispatcher)

        return dispatcher
    }
}
