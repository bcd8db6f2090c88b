/*
 * Maps a ticket row click to a BikeStatus and reports it through the adapter's
 * onClickOpenDialog.onStatusChange, together with the row position given at construction and the
 * bound Ticket. The status depends on both the ticket's status.code and the mode, since modes 0
 * and 1 map the same codes to different statuses. Any other mode throws NullPointerException.
 */
package unnamed;

import android.view.View;

import app.model.Ticket;
import app.ticket.adapter.TicketAdapter.TicketViewHolder;
import app.parking.model.BikeStatus;
import b0.o.c.j;

public final class StatusClickListener implements View.OnClickListener {
    public final int mode;

    public final int position;
    public final Object holder;
    public final Object item;

    /**
     * position is captured when the listener is created, so it keeps reporting that value even if
     * the row is later moved.
     */
    public StatusClickListener(int mode, int position, Object holder, Object item) {
        this.mode = mode;
        this.position = position;
        this.holder = holder;
        this.item = item;
    }

    public final void onClick(View it) {
        switch (this.mode) {
            case (0): {
                String code;
                // Mode 0 sends RESERVED_CANCEL for RESERVED, DEVOLUTION for TRIP, BLOCKED for
                // BLOCKED and RESERVED for any other code. For example, a ticket with code TRIP at
                // position 3 yields onStatusChange(3, ticket, DEVOLUTION).
                if (!j.a(code = ((Ticket) this.item).status.code, "RESERVED")) {
                    if (j.a(code, "TRIP"))
                        ((TicketViewHolder) this.holder).adapter.onClickOpenDialog.onStatusChange(this.position, (Ticket) this.item, BikeStatus.DEVOLUTION);
                    else if (j.a(code, "BLOCKED"))
                        ((TicketViewHolder) this.holder).adapter.onClickOpenDialog.onStatusChange(this.position, (Ticket) this.item, BikeStatus.BLOCKED);
                    else
                        ((TicketViewHolder) this.holder).adapter.onClickOpenDialog.onStatusChange(this.position, (Ticket) this.item, BikeStatus.RESERVED);
                } else
                    ((TicketViewHolder) this.holder).adapter.onClickOpenDialog.onStatusChange(this.position, (Ticket) this.item, BikeStatus.RESERVED_CANCEL);

            }
            break;
            // Mode 1 sends by code: RESERVED gives AVAILABLE, TRIP gives PROBLEMS_LIST, BLOCKED
            // gives BLOCKED and any other code gives AVAILABLE.
            case (1): {
                // Unlike mode 0, this branch reads status.code again for each comparison instead
                // of keeping it in a local.
                if (j.a(((Ticket) this.item).status.code, "RESERVED") )
                    ((TicketViewHolder) this.holder).adapter.onClickOpenDialog.onStatusChange(this.position, (Ticket) this.item, BikeStatus.AVAILABLE );
                else  if  (j.a(((Ticket) this.item).status.code, "TRIP"))
                    ((TicketViewHolder) this.holder).adapter.onClickOpenDialog.onStatusChange(this.position,(Ticket) this.item, BikeStatus.PROBLEMS_LIST);
                else if (j.a(((Ticket) this.item).status.code, "BLOCKED"))
                    ((TicketViewHolder) this.holder).adapter.onClickOpenDialog.onStatusChange(this.position,(Ticket) this.item, BikeStatus.BLOCKED);
                else
                    ((TicketViewHolder) this.holder).adapter.onClickOpenDialog.onStatusChange(this.position,(Ticket) this.item, BikeStatus.AVAILABLE);
            }
            break;
            default:
                throw null;
        }
    }
}
