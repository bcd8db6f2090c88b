/*
 * Opens a server session for a device IMEI and reports the outcome to a SessionView on the main
 * thread. Callers must first hand in a Context through onError(context) or setContext, since
 * startSession builds the Retrofit client from it, and attach the view through onSuccess.
 * setSessionKey passes the Disposable returned by startSession to observeSession, which keeps it
 * in a CompositeDisposable until reset clears it. A success reply becomes the application-wide
 * cache; error replies and failures switch the session off and show a message.
 */
package app.session

import android.content.Context
import android.util.Log
import br.com.renvavex.plataformamobc.PlataformaMobcApplication
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import app.net.api.SessionApi as SessionProvider
import network.client.RetrofitProvider

class SessionPresenterImpl : SessionPresenter {

    /**
     * Both are lateinit, so calling startSession before the context is set, or getting a reply
     * before onSuccess, throws UninitializedPropertyAccessException.
     */
    private lateinit var view: SessionView
    private lateinit var context: Context
    private var imei: String = ""

    private val subscriptions: CompositeDisposable = CompositeDisposable()

    override fun reset() {
        // clear disposes every held subscription, including pending five-second error timers, but
        // the container stays usable for later sessions.
        subscriptions.clear()
    }

    override fun onSuccess(v: SessionView) {
        this.view = v
    }

    override fun observeSession(observable: Disposable) {
        subscriptions.add(observable)
    }

    override fun startSession(imei: String): Disposable {
        this.imei = imei
        // A new RetrofitProvider and API proxy are built on each call; the request runs on the io
        // scheduler and callbacks run on the main thread, so view methods are called on the UI
        // thread.
        return RetrofitProvider(context).retrofit.create(SessionProvider::class.java)
            .startSession(IDENTITY, imei, SESSION_KEY)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object: DisposableObserver<HashMap<String, String>>(){
                override fun onComplete() {}
                override fun onNext(response: HashMap<String, String>) {
                    // Only a reply with the sessioId key counts as success; replies with neither
                    // key are ignored.
                    if (response.containsKey("sessioId")) {
                        retryCount = 0

                        PlataformaMobcApplication.cache = response

                        view.setSessionActive(true)
                    } else if (response.containsKey("erro")) {
                        // After five error replies without a success, further errors are neither
                        // shown nor reported. Each reported one is shown five seconds later,
                        // without blocking the observing thread.
                        if (retryCount < 5) {
                            // retryCount sits in the companion object, so all presenter instances
                            // share one counter: errors bring it to 1 through 5, the sixth finds 5
                            // and is dropped.
                            retryCount++
                            val message = response["erro"].toString()
                            // The timer joins subscriptions, so reset cancels a message not yet
                            // shown.
                            subscriptions.add(
                                Completable.timer(5000L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                                    .subscribe {
                                        view.showError(message)
                                        view.setSessionActive(false)
                                    }
                            )

                        }
                    }
                }

                override fun onError(e: Throwable) {
                    Log.e("SessionContract", "Error", e)

                    // Only timeouts and g0.j failures get the retry text; any other failure passes
                    // an empty string to showError.
                    val error =
                        if (e is SocketTimeoutException || e is g0.j)
                            "Por favor tente novamente!"
                        else
                            ""

                    e.printStackTrace()

                    // Transport failures leave retryCount unchanged and are shown at once.
                    view.showError(error)
                    view.setSessionActive(false)
                }

            })
    }

    override fun onError(context: Context) {
        this.context = context
    }

    companion object {
        private var retryCount = 0
        private const val IDENTITY = "85"
        private const val SESSION_KEY = "SESSION_KEY_PLACEHOLDER"
    }
}
