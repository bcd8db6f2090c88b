/*
 * Handles a tap on a bike ticket row's buy area by passing the position and ticket captured at
 * bind time to the owning adapter's TicketBikeListener.
 */
package app.ticket.adapter

import android.view.View
import app.model.Ticket

class TicketBikeClickListener(
    val holder: TicketBikeAdapter.TicketBikeViewHolder,
    private val position: Int,
    private val ticket: Ticket,

    ) : View.OnClickListener {

    override fun onClick(v: View?) {
        holder.adapter.onClickOpenDialog.onBuyClick(position, ticket)
    }
}
