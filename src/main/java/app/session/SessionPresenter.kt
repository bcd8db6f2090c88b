package app.session

import android.content.Context
import app.ui.base2.ScreenListener
import io.reactivex.disposables.Disposable

interface SessionPresenter : ScreenListener<SessionView> {
    /**
     * Returns the subscription so the caller can hand it to observeSession, which disposes it on
     * detach.
     */
    fun startSession(imei: String): Disposable
    fun observeSession(sessionObservable: Disposable)

    /** Opens a new session for the IMEI and keeps its subscription until reset. */
    fun setSessionKey(imei: String) = observeSession(startSession(imei))

    fun setContext(context: Context) = onError(context)
}
