package app.model

import android.view.View
import app.parking.model.TicketOperation

/**
 * The buy button of a single-pass ("avulso") card: hands the card's ticket to the map's callback
 * as a single-pass purchase.
 */
class TicketClickListener(val bikeView: BikeView) : View.OnClickListener {

    override fun onClick(view: View) =
        bikeView.buttonCallback.onResultReceived(bikeView.item, TicketOperation.SINGLE_PASS)
}
