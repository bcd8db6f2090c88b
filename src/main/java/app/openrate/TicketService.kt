/*
 * Sends the ticket web service requests and passes each reply to a ScreenListener. Every create
 * method follows the same order: it builds a per-request fallback ErrorMessage, fills params with
 * a service code and the request's map, and appends a checksum computed over those entries. It
 * then subscribes an observer to the TicketApi call and returns that observer. Five methods
 * declare their observer inline; createSummaryScreen uses RecoverCallback, which sends some
 * outcomes to onError where the inline observers use onNext. No state is kept between calls,
 * because each method creates its own ErrorMessage, ApiError and Retrofit service.
 */
package app.openrate

import android.annotation.SuppressLint
import android.content.Context
import app.api.model.RateResponse
import app.model.ApiError
import app.model.ErrorMessage
import app.network.ticket.AccordingRateParams
import app.network.ticket.FirebaseTokenParams
import app.network.ticket.PositionRateParams
import app.network.ticket.RateParams
import app.network.ticket.RenewParams
import app.network.ticket.TicketApi
import app.openrate.ScreenFactory.ScreenListener
import app.forms.RequestUtils as Utility
import br.com.renvavex.mobfacil.R
import g0.j
import network.client.RetrofitProvider
import org.json.JSONException
import java.net.SocketTimeoutException
import x.e.d.v_2

/**
 * Implements [ScreenFactory] by sending the ticket web service requests and reporting the results to a [ScreenListener].
 */
class TicketService(): ScreenFactory{

    /**
     * Requests ticket info under service code ws40 and returns the subscribed observer as the
     * z.a.k.b result. The lint annotation covers the discarded return value of
     * observable.subscribe.
     */
    @SuppressLint("CheckResult")
    override fun createCardScreen(context : Context, request: RenewParams, callback: ScreenListener): z.a.k.b {
        // This is the fallback reported when the reply carries no usable error or the call fails.
        // It is built fresh here, so a change to its text affects only this request.
        val errorMessage = ErrorMessage()
        val error = ApiError()

        error.userTitle = "Alerta"
        error.userMessage = "Por favor, tente novamente!"
        errorMessage.message = error

        // params comes from x.b.a.a.a.p given the code ws40, and every entry of request.map is
        // then put into it ahead of the checksum.
        val params = x.b.a.a.a.p("ws40")
        params.putAll(request.map)
        // The checksum covers the parameters before it is added to them
        val checksum = Utility.getCheckSumString(Utility.getQuery(params))
        params.put("checksum", checksum)

        val observable = x.b.a.a.a.m(
            RetrofitProvider(context)
                .retrofit
                .create(TicketApi::class.java)
                .getTicketInfo(params)
                .subscribeOn(z.a.r.a.b),
            "RetrofitApi(context)\n   \u2026dSchedulers.mainThread())"
        )

        // Each reply is cast to RateResponse with as, so a value of any other type would throw
        // ClassCastException inside b.
        val observer = object : z.a.o.a<Any>() {
            override fun b(o: Any) {
                val response = o as RateResponse
                val apiResponse = response.apiResponse
                val error1 = apiResponse?.error?.message?.errorCode

                // Only an errorCode of exactly 200 counts as a handled answer, and then isError
                // decides: false gives onComplete(response), true gives onNext with the error. A
                // code such as 401 sends the API's own error to onNext.
                if (error1 != null && error1 == 200) {
                    var error = apiResponse?.error ?: ErrorMessage()
                    if (error.isError) {
                        callback.onNext(error)
                    } else {
                        callback.onComplete(response)
                    }
                } else {
                    // When apiResponse or its error is null, the fallback errorMessage is sent.
                    callback.onNext(apiResponse?.error ?: errorMessage)
                }
            }

            // A failure always ends in onNext(errorMessage). For the listed exception types, the
            // generic retry text is first replaced by the message_internet_error string; other
            // types keep it.
            override fun d(e: Throwable) {
                x.b.a.a.a.C(e, "expection", "Error ", e, "LoginModel")
                if (e is RuntimeException || e is SocketTimeoutException || e is j || e is IllegalStateException
                    || e is JSONException || e is v_2
                ) {
                    error.userMessage = context.getString(R.string.message_internet_error)
                }
                callback.onNext(errorMessage)
            }

            override fun a() {}
        }
        // Subscribing starts the request, and the same observer is returned so the caller holds
        // the object that receives the result.
        observable.subscribe(observer)
        return observer

    }

    /**
     * Requests ticket status under service code ws52, with the same fallback, checksum and reply
     * handling as createCardScreen.
     */
    @SuppressLint("CheckResult")
    override fun createListScreen(context : Context,request: PositionRateParams, callback: ScreenListener): z.a.k.b {
        val errorMessage = ErrorMessage()
        val error = ApiError()
        error.userTitle = "Alerta"
        error.userMessage = "Por favor, tente novamente!"
        errorMessage.message = error

        val params = x.b.a.a.a.p("ws52")
        params.putAll(request.map)
        val checksum = Utility.getCheckSumString(Utility.getQuery(params))
        params.put("checksum", checksum)

        val observable = x.b.a.a.a.m(
            RetrofitProvider(context)
                .retrofit
                .create(TicketApi::class.java)
                .getTicketStatus(params)
                .subscribeOn(z.a.r.a.b),
            "RetrofitApi(context)\n   \u2026dSchedulers.mainThread())"
        )

        val observer = object : z.a.o.a<Any>() {
                 override fun b(o: Any) {
                     val response = o as RateResponse
                     val apiResponse = response.apiResponse
                     val error1 = apiResponse?.error?.message?.errorCode
                     // With errorCode 200 and isError false, the full RateResponse goes to
                     // onComplete. Every other outcome, including a null apiResponse, reaches
                     // onNext.
                     if (error1 != null && error1 == 200) {
                         var error = apiResponse?.error ?: ErrorMessage()
                         if (error.isError) {
                             callback.onNext(error)
                         } else {
                             callback.onComplete(response)
                         }
                     } else {
                         // The fallback errorMessage is reported when apiResponse or its error is null.
                         callback.onNext(apiResponse?.error ?: errorMessage)
                     }
                 }

                 // The ApiError changed here is the one placed in errorMessage.message at the
                 // start of this method, and errorMessage is what onNext receives.
                 override fun d(e: Throwable) {
                     x.b.a.a.a.C(e, "expection", "Error ", e, "LoginModel")
                     if (e is RuntimeException || e is SocketTimeoutException || e is j || e is IllegalStateException
                         || e is JSONException || e is v_2
                     ) {
                         error.userMessage = context.getString(R.string.message_internet_error)
                     }
                     callback.onNext(errorMessage)
                 }

                 override fun a() {}
             }
        observable.subscribe(observer)
        return observer
    }

    /**
     * Requests ticket renewal under service code ws53 with a RateParams request. Reply and error
     * handling match the other inline observers.
     */
    @SuppressLint("CheckResult")
    override fun createAmountScreen(context : Context,request: RateParams, callback: ScreenListener) : z.a.k.b {
        val errorMessage = ErrorMessage()
        val error = ApiError()
        error.userTitle = "Alerta"
        error.userMessage = "Por favor, tente novamente!"
        errorMessage.message = error

        // The same steps are repeated in each create method, so a change to the shared logic must
        // be made in every one of them.
        val params = x.b.a.a.a.p("ws53")
        params.putAll(request.map)
        val checksum = Utility.getCheckSumString(Utility.getQuery(params))
        params.put("checksum", checksum)

        val observable = x.b.a.a.a.m(
            RetrofitProvider(context)
                .retrofit
                .create(TicketApi::class.java)
                .getTicketRenewal(params)
                .subscribeOn(z.a.r.a.b),
            "RetrofitApi(context)\n   \u2026dSchedulers.mainThread())"
        )

        val observer = object : z.a.o.a<Any>() {
                override fun b(o: Any) {
                    val response = o as RateResponse
                    val apiResponse = response.apiResponse
                    val error1 = apiResponse?.error?.message?.errorCode
                    if (error1 != null && error1 == 200) {
                        var error = apiResponse?.error ?: ErrorMessage()
                        if (error.isError) {
                            callback.onNext(error)
                        } else {
                            callback.onComplete(response)
                        }
                    } else {
                        // For example, a reply whose errorCode is 404 and whose error is set
                        // passes that error to onNext. If apiResponse is null, errorCode is null
                        // too and errorMessage is sent.
                        callback.onNext(apiResponse?.error ?: errorMessage)
                    }
                }


                // No exception is rethrown here, so the caller learns of a failure only through
                // onNext.
                override fun d(e: Throwable) {
                    x.b.a.a.a.C(e, "expection", "Error ", e, "LoginModel")
                    if (e is RuntimeException || e is SocketTimeoutException || e is j || e is IllegalStateException
                        || e is JSONException || e is v_2
                    ) {
                        error.userMessage = context.getString(R.string.message_internet_error)
                    }
                    callback.onNext(errorMessage)
                }

                override fun a() {}
            }
        observable.subscribe(observer)
        return observer
    }

    /**
     * Requests the ticket record under service code ws30 for an AccordingRateParams request and
     * returns the subscribed observer.
     */
    @SuppressLint("CheckResult")
    override fun createDateScreen(context : Context,request: AccordingRateParams, callback: ScreenListener) : z.a.k.b {
        val errorMessage = ErrorMessage()
        val error = ApiError()
        error.userTitle = "Alerta"
        error.userMessage = "Por favor, tente novamente!"
        errorMessage.message = error

        // Entries from request.map are added after the service code, so the checksum below covers
        // both.
        val params = x.b.a.a.a.p("ws30")
        params.putAll(request.map)
        val checksum = Utility.getCheckSumString(Utility.getQuery(params))
        params.put("checksum", checksum)

        val observable = x.b.a.a.a.m(
            RetrofitProvider(context)
                .retrofit
                .create(TicketApi::class.java)
                .getTicketRecord(params)
                .subscribeOn(z.a.r.a.b),
            "RetrofitApi(context)\n   \u2026dSchedulers.mainThread())"
        )

        val observer = object : z.a.o.a<Any>() {
                override fun b(o: Any) {
                    val response = o as RateResponse
                    val apiResponse = response.apiResponse
                    val error1 = apiResponse?.error?.message?.errorCode
                    if (error1 != null && error1 == 200) {
                        var error = apiResponse?.error ?: ErrorMessage()
                        if (error.isError) {
                            callback.onNext(error)
                        } else {
                            callback.onComplete(response)
                        }
                    } else {
                        callback.onNext(apiResponse?.error ?: errorMessage)
                    }
                }

                // The replacement text is read through the context passed to createDateScreen,
                // which this observer keeps captured.
                override fun d(e: Throwable) {
                    x.b.a.a.a.C(e, "expection", "Error ", e, "LoginModel")
                    if (e is RuntimeException || e is SocketTimeoutException || e is j || e is IllegalStateException
                        || e is JSONException || e is v_2
                    ) {
                        error.userMessage = context.getString(R.string.message_internet_error)
                    }
                    callback.onNext(errorMessage)
                }

                override fun a() {}
            }
        observable.subscribe(observer)
        return observer
    }

    /**
     * Sends the same getTicketStatus call as createListScreen, also with a PositionRateParams
     * request, but under service code ws31 instead of ws52.
     */
    @SuppressLint("CheckResult")
    override fun createDetailScreen(context : Context, request: PositionRateParams, callback: ScreenListener) : z.a.k.b {
        val errorMessage = ErrorMessage()
        val error = ApiError()
        error.userTitle = "Alerta"
        error.userMessage = "Por favor, tente novamente!"
        errorMessage.message = error

        // The checksum is computed per request, only after both the code and the request entries
        // are in params.
        val params = x.b.a.a.a.p("ws31")
        params.putAll(request.map)
        val checksum = Utility.getCheckSumString(Utility.getQuery(params))
        params.put("checksum", checksum)

        val observable = x.b.a.a.a.m(
            RetrofitProvider(context)
                .retrofit
                .create(TicketApi::class.java)
                .getTicketStatus(params)
                .subscribeOn(z.a.r.a.b),
            "RetrofitApi(context)\n   \u2026dSchedulers.mainThread())"
        )

        val observer = object : z.a.o.a<Any>() {
                override fun b(o: Any) {
                    val response = o as RateResponse
                    val apiResponse = response.apiResponse
                    val error1 = apiResponse?.error?.message?.errorCode
                    // errorCode is compared to 200 only after the null check, so a missing code
                    // never counts as success.
                    if (error1 != null && error1 == 200) {
                        var error = apiResponse?.error ?: ErrorMessage()
                        if (error.isError) {
                            callback.onNext(error)
                        } else {
                            callback.onComplete(response)
                        }
                    } else {
                        callback.onNext(apiResponse?.error ?: errorMessage)
                    }
                }

                // Error handling matches the other inline observers: each failure calls the
                // listener once, always with this method's errorMessage.
                override fun d(e: Throwable) {
                    x.b.a.a.a.C(e, "expection", "Error ", e, "LoginModel")
                    if (e is RuntimeException || e is SocketTimeoutException || e is j || e is IllegalStateException
                        || e is JSONException || e is v_2
                    ) {
                        error.userMessage = context.getString(R.string.message_internet_error)
                    }
                    callback.onNext(errorMessage)
                }

                override fun a() {}
            }
        observable.subscribe(observer)
        return observer
    }

    /**
     * Requests ticket binding under service code ws29 for a FirebaseTokenParams request, but hands
     * results to RecoverCallback instead of an inline observer.
     */
    @SuppressLint("CheckResult")
    override fun createSummaryScreen(context : Context, request: FirebaseTokenParams, callback: ScreenListener) : z.a.k.b {
        val errorMessage = ErrorMessage()
        val error = ApiError()
        error.userTitle = "Alerta"
        error.userMessage = "Por favor, tente novamente!"
        errorMessage.message = error

        val params = x.b.a.a.a.p("ws29")
        params.putAll(request.map)
        val checksum = Utility.getCheckSumString(Utility.getQuery(params))
        params.put("checksum", checksum)

        val observable = x.b.a.a.a.m(
            RetrofitProvider(context)
                .retrofit
                .create(TicketApi::class.java)
                .getTicketBinding(params)
                .subscribeOn(z.a.r.a.b),
            "RetrofitApi(context)\n   \u2026dSchedulers.mainThread())"
        )

        // RecoverCallback receives this method's errorMessage, so its failure path changes the
        // text on this request's object. Unlike the inline observers, it calls onError for a 200
        // reply with isError set, for failures, and for a reply without an error.
        val observer = RecoverCallback(callback, errorMessage, context)
        observable.subscribe(observer)
        return observer
    }
}
