/*
 * Sends each history request through a FilterApi built by RetrofitApi and reports the result to a
 * TicketListener. Every fetch method repeats the same steps: build a fallback ErrorMessage, start
 * a parameter map from OutlineSupport.newParams with a method-specific key, merge the caller's
 * params, add a checksum of the encoded query, subscribe a handler object and return it. The
 * handler's b sends responses to onDataChanged or onError, and its d routes a Throwable through
 * handleError. The fallback message is created anew on each call, so handleError's edits to it do
 * not carry over between requests.
 */
package app.history.ui

import android.content.Context
import br.com.renvavex.mobfacil.R
import app.api.model.HistoryResponseHolder
import app.api.model.StationHistory
import app.api.model.StationPurchaseHistoryResponseHolder
import network.client.RetrofitProvider as RetrofitApi
import app.devices.filter.FilterApi
import app.devices.filter.ImeiFilterParams
import app.devices.filter.ImeiFilterRequest
import app.devices.filter.ImeiGlobalParams
import app.devices.filter.ImeiUserParams
import app.devices.filter.RatingParams
import app.forms.RequestUtils as Utility
import app.maps.listener.TicketListener
import app.model.ApiError
import app.model.ErrorMessage
import com.android.tools.r8.GeneratedOutlineSupport as OutlineSupport
import x.e.d.v_2
import java.net.SocketTimeoutException
import org.json.JSONException

/**
 * Holds no state; everything a request needs lives in locals of its fetch method and in the
 * handler object it returns.
 */
class HistoryInteractorImpl : HistoryInteractor {
    override fun fetchHistory(
        context: Context,
        historyRequest: ImeiGlobalParams,
        listener: TicketListener
    ): z.a.k.b {

        // The fallback is filled before any network work so that both b and handleError have a
        // ready title and text to send; handleError replaces only userMessage.
        val errorMessage = ErrorMessage()
        val apiError = ApiError()
        errorMessage.message = apiError
        apiError.userTitle = "Alerta"
        apiError.userMessage = "Por favor, tente novamente!"

        // A new RetrofitApi is built from the context on every call; the same Context is used
        // again by handleError for string lookup.
        val api = RetrofitApi(context).retrofit.create<FilterApi>(FilterApi::class.java)

        // newParams supplies the starting map for this key; the caller's params are merged over
        // it, so a caller key equal to one already present replaces it.
        val queryMap: MutableMap<String, String> = OutlineSupport.newParams("ws33")
        queryMap.putAll(historyRequest.params)

        // The query is encoded before the checksum key exists, so the checksum covers the request
        // parameters but not itself; an entry added after the checksum is set would not be
        // covered.
        val parameters = Utility.getQuery(queryMap)

        val checksum = Utility.getCheckSumString(parameters)
        queryMap["checksum"] = checksum;
        val observable = OutlineSupport.observeOnMainThread(
            api.requestDetailedRating(queryMap).subscribeOn(z.a.r.a.b),
            "RetrofitApi(context)\n   \u2026dSchedulers.mainThread())"
        )
        val obs = object :z.a.o.a<StationHistory>() {
            // Trace: errorCode 200 with isError false gives onDataChanged(t); errorCode 200 with
            // isError true gives onError with that same error; any other code, or a null anywhere
            // in the chain, gives onError with the response's error if present, otherwise the
            // fallback.
            override fun b(t: StationHistory) {

                // a 200 response may still carry an error flag
                if (t.response?.error?.message?.errorCode == 200) {
                    (t.response?.error ?: ErrorMessage()).also { error ->
                        if(error.isError)listener.onError(error)
                        else listener.onDataChanged(t)
                    }
                } else {
                    // If the response or its error is null, the listener gets the prebuilt
                    // fallback message.
                    listener.onError(t.response?.error ?: errorMessage)
                }

            }

            // a has an empty body, so nothing reaches the listener through it.
            override fun a() {
            }
            // d logs the Throwable with the tag strings shown and delegates to handleError, which
            // ends in listener.onError.
            override fun d(e: Throwable) {
                OutlineSupport.logError(e, "expection", "Error ", e, "LoginModel")
                handleError(context,e,errorMessage,listener)
            }

        }
        // Subscription happens here, before returning, so the caller gets an object already
        // attached to the observable.
        observable.subscribe(obs)
        return obs
    }


    /**
     * Chooses the user message for a failed request and then reports it; the ErrorMessage built by
     * the calling fetch is edited in place.
     */
    private fun handleError(
        context: Context,
        e: Throwable,
        errorMessage: ErrorMessage,
        listener: TicketListener
    ) {
        // Each listed type sets userMessage to R.string.message_internet_error; a Throwable
        // matching none of them keeps the prebuilt "Por favor, tente novamente!" text. The ?.
        // skips the assignment if message is null, though every fetch assigns it beforehand.
        when (e) {
            is RuntimeException -> errorMessage.message?.userMessage =
                context.getString(R.string.message_internet_error)
            is SocketTimeoutException -> errorMessage.message?.userMessage =
                context.getString(R.string.message_internet_error)
            is g0.j -> errorMessage.message?.userMessage =
                context.getString(R.string.message_internet_error)
            is IllegalStateException -> errorMessage.message?.userMessage =
                context.getString(R.string.message_internet_error)
            is JSONException -> errorMessage.message?.userMessage =
                context.getString(R.string.message_internet_error)
            is v_2 -> errorMessage.message?.userMessage =
                context.getString(R.string.message_internet_error)
        }
        // Runs for matched and unmatched types alike, so every Throwable passed in from d reaches
        // the listener.
        listener.onError(errorMessage)
    }


    /**
     * Same sequence as fetchHistory, using key ws35, requestFilterResult and a
     * StationPurchaseHistoryResponseHolder handler, which HistoryPresenter shows through showList.
     */
    override fun fetchDetail(
        context: Context,
        historyRequest: ImeiFilterParams,
        listener: TicketListener
    ): z.a.k.b? {
        val errorMessage = ErrorMessage()
        val apiError = ApiError()
        errorMessage.message = apiError
        apiError.userTitle = "Alerta"
        apiError.userMessage = "Por favor, tente novamente!"

        val api = RetrofitApi(context).retrofit.create<FilterApi>(FilterApi::class.java)

        val queryMap: MutableMap<String, String> = OutlineSupport.newParams("ws35")
        queryMap.putAll(historyRequest.params)

        val parameters = Utility.getQuery(queryMap)

        val checksum = Utility.getCheckSumString(parameters)
        queryMap["checksum"] = checksum;
        val observable = OutlineSupport.observeOnMainThread(
            api.requestFilterResult(queryMap).subscribeOn(z.a.r.a.b),
            "RetrofitApi(context)\n   \u2026dSchedulers.mainThread())"
        )
        val obs = object :z.a.o.a<StationPurchaseHistoryResponseHolder>() {
            override fun b(t: StationPurchaseHistoryResponseHolder) {

                // Same branching as in fetchHistory: only errorCode 200 without isError reaches
                // onDataChanged.
                if (t.response?.error?.message?.errorCode == 200) {
                    (t.response?.error ?: ErrorMessage()).also { error ->
                        if(error.isError)listener.onError(error)
                        else listener.onDataChanged(t)
                    }
                } else {
                   listener.onError(t.response?.error ?: errorMessage)
                }

            }

            override fun a() {
            }
            override fun d(e: Throwable) {
                OutlineSupport.logError(e, "expection", "Error ", e, "LoginModel")
                handleError(context,e,errorMessage,listener)
            }

        }
        observable.subscribe(obs)
        return obs
    }

    /**
     * Builds the same request as fetchDetail, with key ws35, requestFilterResult and the same
     * response type, while ImeiUserParams supplies the merged params.
     */
    override fun fetchUpdate(
        context: Context,
        request: ImeiUserParams,
        listener: TicketListener
    ): z.a.k.b? {
        val errorMessage = ErrorMessage()
        val apiError = ApiError()
        errorMessage.message = apiError
        apiError.userTitle = "Alerta"
        apiError.userMessage = "Por favor, tente novamente!"

        val api = RetrofitApi(context).retrofit.create<FilterApi>(FilterApi::class.java)

        val queryMap: MutableMap<String, String> = OutlineSupport.newParams("ws35")
        queryMap.putAll(request.params)

        val parameters = Utility.getQuery(queryMap)

        val checksum = Utility.getCheckSumString(parameters)
        queryMap["checksum"] = checksum;
        val observable = OutlineSupport.observeOnMainThread(
            api.requestFilterResult(queryMap).subscribeOn(z.a.r.a.b),
            "RetrofitApi(context)\n   \u2026dSchedulers.mainThread())"
        )
        val obs = object :z.a.o.a<StationPurchaseHistoryResponseHolder>() {
            override fun b(t: StationPurchaseHistoryResponseHolder) {

                if (t.response?.error?.message?.errorCode == 200) {
                    (t.response?.error ?: ErrorMessage()).also { error ->
                        if(error.isError)listener.onError(error)
                        else listener.onDataChanged(t)
                    }
                } else {
                    listener.onError(t.response?.error ?: errorMessage)
                }

            }

            override fun a() {
            }
            override fun d(e: Throwable) {
                OutlineSupport.logError(e, "expection", "Error ", e, "LoginModel")
                handleError(context,e,errorMessage,listener)
            }

        }
        observable.subscribe(obs)
        return obs
    }

    /**
     * Uses key ws34 and requestRatingResult; the response type is StationHistory, as in
     * fetchHistory, so the presenter's fallback branch hands it to showResponse.
     */
    override fun fetchInsert(
        context: Context,
        historyRequest: RatingParams,
        listener: TicketListener
    ): z.a.k.b? {
        val errorMessage = ErrorMessage()
        val apiError = ApiError()
        errorMessage.message = apiError
        apiError.userTitle = "Alerta"
        apiError.userMessage = "Por favor, tente novamente!"

        val api = RetrofitApi(context).retrofit.create<FilterApi>(FilterApi::class.java)

        val queryMap: MutableMap<String, String> = OutlineSupport.newParams("ws34")
        queryMap.putAll(historyRequest.params)

        val parameters = Utility.getQuery(queryMap)

        val checksum = Utility.getCheckSumString(parameters)
        queryMap["checksum"] = checksum;
        val observable = OutlineSupport.observeOnMainThread(
            api.requestRatingResult(queryMap).subscribeOn(z.a.r.a.b),
            "RetrofitApi(context)\n   \u2026dSchedulers.mainThread())"
        )
        val obs = object :z.a.o.a<StationHistory>() {
            override fun b(t: StationHistory) {

                if (t.response?.error?.message?.errorCode == 200) {
                    (t.response?.error ?: ErrorMessage()).also { error ->
                        if(error.isError)listener.onError(error)
                        else listener.onDataChanged(t)
                    }
                } else {
                    listener.onError(t.response?.error ?: errorMessage)
                }

            }

            override fun a() {
            }
            override fun d(e: Throwable) {
                OutlineSupport.logError(e, "expection", "Error ", e, "LoginModel")
                handleError(context,e,errorMessage,listener)
            }

        }
        observable.subscribe(obs)
        return obs
    }

    /**
     * Uses key ws7 and requestImeiResult; its HistoryResponseHolder result is the one type the
     * presenter sends to showStatus.
     */
    override fun fetchStatus(
        context: Context,
        historyRequest: ImeiFilterRequest,
        listener: TicketListener
    ): z.a.k.b? {

        val errorMessage = ErrorMessage()
        val apiError = ApiError()
        errorMessage.message = apiError
        apiError.userTitle = "Alerta"
        apiError.userMessage = "Por favor, tente novamente!"

        val api = RetrofitApi(context).retrofit.create<FilterApi>(FilterApi::class.java)

        val queryMap: MutableMap<String, String> = OutlineSupport.newParams("ws7")
        queryMap.putAll(historyRequest.params)

        val parameters = Utility.getQuery(queryMap)

        val checksum = Utility.getCheckSumString(parameters)
        queryMap["checksum"] = checksum;
        val observable = OutlineSupport.observeOnMainThread(
            api.requestImeiResult(queryMap).subscribeOn(z.a.r.a.b),
            "RetrofitApi(context)\n   \u2026dSchedulers.mainThread())"
        )
        // errorCode is compared with the Int 200; a null at any step of the chain makes the
        // comparison false and sends the response error or the fallback to onError.
        val obs = object :z.a.o.a<HistoryResponseHolder>() {
            override fun b(t: HistoryResponseHolder) {

                if (t.response?.error?.message?.errorCode == 200) {
                    (t.response?.error ?: ErrorMessage()).also { error ->
                        if(error.isError)listener.onError(error)
                        else listener.onDataChanged(t)
                    }
                } else {
                    listener.onError(t.response?.error ?: errorMessage)
                }

            }

            override fun a() {
            }
            override fun d(e: Throwable) {
                OutlineSupport.logError(e, "expection", "Error ", e, "LoginModel")
                handleError(context,e,errorMessage,listener)
            }

        }
        observable.subscribe(obs)
        // This returned handler is what HistoryPresenter passes to disposables.c for this request.
        return obs
    }


}
