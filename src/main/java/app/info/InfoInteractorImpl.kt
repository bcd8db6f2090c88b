/*
 * Sends an info request through a Retrofit RequestService and passes the reply to an InfoObserver.
 * fetchInfo first prepares a fallback ErrorMessage. It then builds the parameter map from the base
 * params plus the session values and appends a checksum. Finally it subscribes on the IO scheduler
 * and delivers results on the main thread. Callers keep the returned Disposable to cancel the
 * request.
 */
package app.info

import android.content.Context
import app.forms.RequestUtils
import app.maps.listener.TicketListener
import app.model.ApiError
import app.model.ErrorMessage
import app.network.request.AppSessionRequest
import app.network.request.RequestService
import com.android.tools.r8.GeneratedOutlineSupport as ParcelUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import network.client.RetrofitProvider

class InfoInteractorImpl : InfoInteractor {

    override fun fetchInfo(context: Context, info: AppSessionRequest, listener: TicketListener): Disposable {
        // Fallback error for this one request, handed to the observer for failures and for replies
        // that carry no error of their own.
        val errorMessage = ErrorMessage()
        val apiError = ApiError()
        errorMessage.message = apiError
        apiError.userTitle = "Alerta"
        apiError.userMessage = "Por favor, tente novamente!"

        val requestService = RetrofitProvider(context).getRetrofit().create(RequestService::class.java)
        val values = ParcelUtils.createParams("ws4")
        // putAll replaces entries, so a session value overrides any base parameter with the same
        // key.
        values.putAll(info.values)
        // checksum over the query built from all request parameters
        val check = RequestUtils.getCheckSumString(RequestUtils.getQuery(values))
        // The checksum is added only after the query is hashed, so it never covers itself.
        values["checksum"] = check


        return requestService.requestData(values)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(InfoObserver(listener, errorMessage, context))
    }
}
