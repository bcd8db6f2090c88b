/*
 * Routes station card button clicks to the StationView's buttonCallback, with the view's own item
 * and an operation chosen by mode: 0 sends LIST_STATION_BIKE, 1 sends RETIRAR_STATION_BIKE and 2
 * sends RESERVAR_STATION_BIKE. Any other mode throws NullPointerException.
 */
package unnamed;

import android.view.View;

import app.model.StationView;
import app.parking.model.TicketOperation;

public final class StationBikeClickListener implements View.OnClickListener {
    public final int mode;
    public final Object controller;

    public StationBikeClickListener(int mode, Object controller) {
        this.mode = mode;
        this.controller = controller;
    }

    public final void onClick(View it) {
        switch (this.mode) {
            case (0):  {
                // The item comes from the StationView at click time, not from the constructor, so
                // a view rebound to another station sends the new one.
                StationView controller = (StationView) this.controller;
                controller.buttonCallback.onResultReceived(controller.item, TicketOperation.LIST_STATION_BIKE);
            } break;
            case (1):  {
                StationView controller = (StationView) this.controller;
                controller.buttonCallback.onResultReceived(controller.item, TicketOperation.RETIRAR_STATION_BIKE);
            } break;
            case (2):  {
                StationView controller = (StationView) this.controller;
                controller.buttonCallback.onResultReceived(controller.item, TicketOperation.RESERVAR_STATION_BIKE);
            } break;
            default:
                throw null;
        }
    }
}
