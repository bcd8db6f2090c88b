/*
 * Makes the tapped vehicle the only active one, tells selectionListener about it, and redraws all
 * rows so the icons and marks match the new flags.
 */
package app.ticket.adapter

import android.view.View
import app.model.VehicleType

class VehicleClickListener(
    private val holder: VehicleAdapter.VehicleViewHolder,
    private val vehicle: VehicleType
) : View.OnClickListener {
    override fun onClick(view: View) {
        holder.owner.selectVehicle(
            holder.layoutPosition,
            holder.itemView
        )
        holder.owner.selectionListener.onVehicleSelected(vehicle)
        // A full refresh is needed because selectVehicle may have switched off a vehicle whose row
        // is elsewhere on screen.
        holder.owner.notifyDataSetChanged()
    }

}
