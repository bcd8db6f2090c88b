/*
 * Contract for sending one ElderlyLocationRequest and reporting its outcome to a TicketListener;
 * the returned z.a.k.b is kept by the caller.
 */
package app.idoso

import android.content.Context
import app.maps.listener.TicketListener
import parking.request.ElderlyLocationRequest

interface IdosoInteractor {
    fun requestIdoso(context: Context, request: ElderlyLocationRequest, listener: TicketListener): z.a.k.b
}
