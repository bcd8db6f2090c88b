/*
 * Forwards a tap on a vehicle card to the owning adapter's VehicleListener as a selection of the
 * vehicle captured at bind time.
 */
package app.ticket.adapter

import android.view.View
import app.model.Vehicle

class VehicleSelectClickListener(

    val holder: VehicleAdapter2.VehicleViewHolder,
    private val vehicle: Vehicle,
) : View.OnClickListener {

    override fun onClick(v: View?) {
        holder.adapter.onClickOpenDialog.onVehicleSelected(vehicle)
    }
}
