package unnamed;

import android.view.View;

import app.model.CreditCard;
import app.ticket.adapter.CreditCardAdapter.CreditCardViewHolder;

/**
 * Credit card row listener. Mode 0 (the remove button) calls onCardDelete and mode 1 (the card
 * body) calls onCardSelect, both on the adapter's cardListener. Other modes throw NullPointerException.
 */
public final class BikeActionClickListener implements View.OnClickListener {

    public final int mode;
    public final Object holder;
    public final Object item;

    public BikeActionClickListener(int mode, Object holder, Object item) {
        this.mode = mode;
        this.holder = holder;
        this.item = item;
    }

    public final void onClick(View it) {
        switch (this.mode) {
            case (0):
                ((CreditCardViewHolder) this.holder).adapter.cardListener.onCardDelete((CreditCard) this.item);
                break;
            case (1):
                ((CreditCardViewHolder) this.holder).adapter.cardListener.onCardSelect((CreditCard) this.item);
                break;
            default:
                throw null;
        }
    }
}
