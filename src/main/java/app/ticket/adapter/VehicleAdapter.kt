/*
 * Shows VehicleType entries as selectable cards, where at most one vehicle carries active == true
 * in the shared vehicles list. onBindViewHolder picks a car, motorcycle or truck icon from the
 * type letters, in an active or inactive variant, and colors the mark view. When the bound vehicle
 * is active, it calls selectVehicle and the selectionListener. A card click goes through
 * VehicleClickListener, which calls selectVehicle, notifies the listener and then redraws every
 * row. The selection therefore lives in the data objects and not in the views.
 */
package app.ticket.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.VehicleType
import br.com.renvavex.mobfacil.R
import com.google.android.material.card.MaterialCardView

class VehicleAdapter(
    var vehicles: ArrayList<VehicleType>,
    val context: Context,
    var selectionListener: OnVehicleSelectedListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * In each pair, index 0 is the drawable for an active vehicle and index 1 the one for an
     * inactive vehicle.
     */
    var carImages = intArrayOf(R.drawable.ic_veiculo_carro, R.drawable.ic_veiculo_carro_copy)
    var motorcycleImages =
        intArrayOf(R.drawable.ic_veiculo_moto, R.drawable.ic_veiculo_moto_copy)
    var truckImages = intArrayOf(
        R.drawable.ic_veiculo_caminhao,
        R.drawable.ic_veiculo_caminhao_copy
    )

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myHolder = holder as VehicleViewHolder
        val vehicle = vehicles[position]

        // The checks run in the order C, M, D, so a type that contains both C and M gets the car
        // icon. A null type, or one with none of these letters, leaves carView showing whatever it
        // held before.
        if (vehicle.type?.contains("C") == true) {
            if (vehicle.active == true)
                myHolder.carView.setImageDrawable(
                    myHolder.itemView.resources.getDrawable(
                        carImages[0]
                    )
                )
            else
                myHolder.carView.setImageDrawable(
                    myHolder.itemView.resources.getDrawable(
                        carImages[1]
                    )
                )
        } else if (vehicle.type?.contains("M") == true) {
            if (vehicle.active == true)
                myHolder.carView.setImageDrawable(
                    myHolder.itemView.resources.getDrawable(
                        motorcycleImages[0]
                    )
                )
            else
                myHolder.carView.setImageDrawable(
                    myHolder.itemView.resources.getDrawable(
                        motorcycleImages[1]
                    )
                )
        } else if (vehicle.type?.contains("D") == true) {
            if (vehicle.active == true)
                myHolder.carView.setImageDrawable(
                    myHolder.itemView.resources.getDrawable(
                        truckImages[0]
                    )
                )
            else
                myHolder.carView.setImageDrawable(
                    myHolder.itemView.resources.getDrawable(
                        truckImages[1]
                    )
                )
        }

        // The active row's mark uses colorPrimary and every other row's mark uses white.
        if (vehicle.active == true) {

            myHolder.markView.setBackgroundColor(
                myHolder.itemView.resources.getColor(
                    R.color.colorPrimary
                )
            )
            // Rebinding an active row clears the active flag on every other vehicle.
            myHolder.owner.selectVehicle(
                myHolder.layoutPosition,
                myHolder.itemView
            )
            // The listener fires on every bind of an active row, not only on clicks, so it may
            // receive the same vehicle repeatedly, for instance after notifyDataSetChanged.
            myHolder.owner.selectionListener.onVehicleSelected(vehicle)
        } else
            myHolder.markView.setBackgroundColor(
                myHolder.itemView.resources.getColor(
                    R.color.white
                )
            )

        myHolder.nameView.text = vehicle.name

        myHolder.cardView.setOnClickListener(
            VehicleClickListener(
                myHolder,
                vehicle
            )
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_new_vehicle, parent, false)
        return VehicleViewHolder(view)
    }

    override fun getItemCount() = vehicles.size

    /**
     * Clears every active flag, then sets one. For example, flags [true,false,false] with position
     * 2 become [false,false,true]. A position outside the list throws IndexOutOfBoundsException.
     * No view is redrawn here, which is left to the caller.
     */
    fun selectVehicle(position: Int, itemView: View) {
        for (vehicle in vehicles) {
            vehicle.active = false
        }
        vehicles[position].active = true
    }

    inner class VehicleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Returns the enclosing adapter, so the click listener can call selectVehicle and
         * selectionListener.
         */
        val owner: VehicleAdapter
            get() {
                return this@VehicleAdapter
            }

        var markView: ImageView = itemView.findViewById(R.id.iv_mark)
        var nameView: TextView = itemView.findViewById(R.id.tv_name_vehicle)
        var carView: ImageView = itemView.findViewById(R.id.iv_car)
        var cardView: MaterialCardView = itemView.findViewById(R.id.cv_new_vehicle)
    }

    /**
     * Callback that receives the vehicle which just became active, whether from a click or from
     * binding an active row.
     */
    interface OnVehicleSelectedListener {
        fun onVehicleSelected(vehicle: VehicleType)
    }
}
