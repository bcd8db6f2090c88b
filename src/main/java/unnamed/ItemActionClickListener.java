/*
 * Forwards clicks on an inbox message row to the adapter's clickListener, passing the holder's
 * itemView and the bound InboxMessage. Mode 0 calls onItemClick and mode 1 calls onItemLongClick.
 * Any other mode throws NullPointerException.
 */
package unnamed;

import android.view.View;

import app.model.InboxMessage;
import app.ticket.adapter.InboxMessageAdapter.InboxMessageViewHolder;
import app.maps.listener.ItemListener;
import b0.o.c.j;

public final class ItemActionClickListener implements View.OnClickListener {

    public final int mode;
    public final Object holder;
    public final Object item;

    public ItemActionClickListener(int mode, Object holder, Object item) {
        this.mode = mode;
        this.holder = holder;
        this.item = item;
    }

    public final void onClick(View it) {
        switch (this.mode) {
            case (0):  {
                // The listener is read from the adapter at click time rather than at construction,
                // so replacing the adapter's clickListener later takes effect for rows already
                // bound.
                ItemListener<InboxMessage> listener = ((InboxMessageViewHolder) this.holder).adapter.clickListener;
                View itemView = ((InboxMessageViewHolder) this.holder).itemView;
                j.d(itemView, "itemView");
                listener.onItemClick(itemView, (InboxMessage) this.item);
            } break;
            case (1):  {
                ItemListener<InboxMessage> listener = ((InboxMessageViewHolder) this.holder).adapter.clickListener;
                View itemView = ((InboxMessageViewHolder) this.holder).itemView;
                j.d(itemView, "itemView");
                listener.onItemLongClick(itemView, (InboxMessage) this.item);
            } break;
            default:
                throw null;
        }
    }
}
