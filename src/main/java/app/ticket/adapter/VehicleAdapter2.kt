/*
 * Binds a mutable list of Vehicle objects into registration rows showing plate, last activation
 * and a type icon, and reports row actions to a VehicleListener. Each bind attaches two listener
 * objects. A VehicleDeleteClickListener on the delete icon carries the position and vehicle, and a
 * VehicleSelectClickListener on the card carries the vehicle only. Both read onClickOpenDialog
 * through the holder's adapter property at click time, so reassigning that field changes where
 * later clicks go.
 */
package app.ticket.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import br.com.renvavex.mobfacil.R
import com.google.android.material.card.MaterialCardView
import app.model.Vehicle

class VehicleAdapter2(
    var list: MutableList<Vehicle>,
    private val context: Context,

    var onClickOpenDialog: VehicleListener,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Returns the same list object as list, not a copy, so a change made through either name is
     * seen through both.
     */
    val vehicles get() = list


    interface VehicleListener {
        fun onVehicleSelected(vehicle: Vehicle)
        fun onVehicleDelete(position: Int, vehicle: Vehicle)
    }

    inner class VehicleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var plateText: TextView = itemView.findViewById(R.id.tv_title_ticket)
        val lastActivationText: TextView = itemView.findViewById(R.id.tv_last_activation)
        val typeImage: AppCompatImageView = itemView.findViewById(R.id.img_ticket)
        val deleteImage: AppCompatImageView = itemView.findViewById(R.id.img_delete)
        val vehicleCard: MaterialCardView = itemView.findViewById(R.id.cv_vehicle)

        // Owning adapter, reached by the click listeners
        val adapter: VehicleAdapter2
            get() = this@VehicleAdapter2

    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as VehicleViewHolder
        val vehicle = list[position]

        viewHolder.plateText.text = vehicle.licensePlate
        viewHolder.lastActivationText.text = vehicle.lastActivation

        // Type codes map to icons: "B" to the bike icon, "M" to the moto icon, "F" and "D" to the
        // truck icon, and any other code to the car icon; a null type leaves the image as the view
        // already had it.
        vehicle.type?.let {
            viewHolder.typeImage.setImageResource(
                when (it) {
                    "B" -> R.drawable.ic_nav_bike
                    "M" -> R.drawable.ic_moto_bike_black
                    "F", "D" -> R.drawable.ic_truck_black
                    else -> R.drawable.ic_car_black
                }
            )
        }
        // The position stored here is the one at bind time; the list is not read again when the
        // icon is tapped.
        holder.deleteImage.setOnClickListener(VehicleDeleteClickListener(holder, position, vehicle))
        holder.vehicleCard.setOnClickListener(VehicleSelectClickListener(holder, vehicle))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_vehicle_registration, parent, false)
        return VehicleViewHolder(v)
    }
}
