/*
 * Contract for starting an info request whose result reaches a ticket listener; the returned
 * Disposable cancels it.
 */
package app.info

import android.content.Context
import app.maps.listener.TicketListener
import app.network.request.AppSessionRequest
import io.reactivex.disposables.Disposable

interface InfoInteractor {
    fun fetchInfo(context: Context, info: AppSessionRequest, listener: TicketListener): Disposable

}
