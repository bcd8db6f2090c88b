/*
 * Forwards a tap on a vehicle row's delete icon, with the bind-time position and vehicle, to the
 * owning adapter's VehicleListener.
 */
package app.ticket.adapter

import android.view.View
import app.model.Vehicle

class VehicleDeleteClickListener (
    val holder: VehicleAdapter2.VehicleViewHolder,
    private val position: Int,
private val vehicle: Vehicle,) : View.OnClickListener {

    override fun onClick(v: View?) {
        holder.adapter.onClickOpenDialog.onVehicleDelete(position, vehicle)
    }
}
