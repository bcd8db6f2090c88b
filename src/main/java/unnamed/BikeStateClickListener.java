/*
 * Routes a bike card button click to the BikeView holder's buttonCallback, passing the bound item
 * and a TicketOperation chosen by mode. Modes 0, 3, 4 and 5 cast the item to Vehicle and send
 * UNLOCK_OUTSIDE, FINISH, UNLOCK_BLUETOOTH and FINISH. Modes 1 and 2 cast it to Ticket and send
 * BUY_PASS and UNLOCK. Any other mode throws NullPointerException.
 */
package unnamed;

import android.view.View;

import app.model.BikeView;
import app.model.Ticket;
import app.model.Vehicle;
import app.parking.model.TicketOperation;

public final class BikeStateClickListener implements View.OnClickListener {

    public final int mode;
    public final Object holder;
    public final Object item;

    /**
     * The constructor stores its arguments unchecked, so a holder or item of the wrong type fails
     * only at click time, with ClassCastException.
     */
    public BikeStateClickListener(int mode, Object holder, Object item) {
        this.mode = mode;
        this.holder = holder;
        this.item = item;
    }

    public final void onClick(View it) {
        switch (this.mode) {
            case (0):  {
                ((BikeView) this.holder).buttonCallback.onResultReceived((Vehicle) this.item, TicketOperation.UNLOCK_OUTSIDE);
            } break;
            case (1):  {
                ((BikeView) this.holder).buttonCallback.onResultReceived((Ticket) this.item, TicketOperation.BUY_PASS);
            } break;
            case (2):  {
                ((BikeView) this.holder).buttonCallback.onResultReceived((Ticket) this.item, TicketOperation.UNLOCK);
            } break;
            case (3):  {
                ((BikeView) this.holder).buttonCallback.onResultReceived((Vehicle) this.item, TicketOperation.FINISH);
            } break;
            case (4):  {
                ((BikeView) this.holder).buttonCallback.onResultReceived((Vehicle) this.item, TicketOperation.UNLOCK_BLUETOOTH);
            } break;
            // Mode 5 sends the same FINISH operation as mode 3.
            case (5):  {
                ((BikeView) this.holder).buttonCallback.onResultReceived((Vehicle) this.item, TicketOperation.FINISH);
            } break;
            default:
                throw null;
        }
    }
}
