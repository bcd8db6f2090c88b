/*
 * Writes a ticket's ticketType, as text, into the licensePlate of the Vehicle held in the shared
 * Ref, so the caller sees the change through that Ref.
 */
package app.map

import app.model.Ticket
import app.model.Vehicle
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

internal class TicketIdConsumer<T> : Consumer<Ticket> {

    private var result: Ref.ObjectRef<Vehicle>? = null

    constructor(result: Ref.ObjectRef<Vehicle>?) {
        this.result = result
    }

    override fun accept(t: Ticket) {
        result!!.element.licensePlate = t.ticketType.toString() + ""
    }
}
