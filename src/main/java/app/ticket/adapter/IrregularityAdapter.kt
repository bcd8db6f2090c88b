/*
 * Lists Vehicle irregularity summaries in rows of R.layout.item_inbox_irregularity. Values come
 * from each Vehicle, while every label comes from the single Layout object (aliased JourneyAction)
 * passed to the constructor, so all rows share the same captions. Each row's detail panel is
 * expanded or collapsed from the vehicle's openDetail flag. IrregularityDetailToggleListener flips
 * that flag on click, so the state lives on the model and survives view recycling.
 */
package app.ticket.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.model.Layout as JourneyAction
import app.model.Vehicle
import br.com.renvavex.mobfacil.R

class IrregularityAdapter(
    var items: ArrayList<Vehicle>,
    val context: Context,
    val layout: JourneyAction
) : RecyclerView.Adapter<IrregularityAdapter.IrregularityViewHolder>() {
    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: IrregularityViewHolder, position: Int) {
        val vehicle: Vehicle = items[position]
        val layout: JourneyAction = layout

        holder.irregularityNumberText.text = vehicle.quantity
        holder.plateText.text = vehicle.licensePlate
        holder.totalValueText.text = vehicle.valueString
        holder.dateText.text = vehicle.date
        holder.expirationText.text = vehicle.expirationDate

        holder.irregularitiesLabel.text = layout.irregularityText
        holder.dateLabel.text = layout.dateText
        holder.expirationLabel.text = layout.expirationText
        holder.plateLabel.text = layout.licensePlateText
        holder.totalValueLabel.text = layout.totalValue
        holder.detailText.text = layout.detailText

        // The detail link hides only when both date and expirationDate are null or empty. Example:
        // date "" with expirationDate null gives GONE, while either one set keeps it VISIBLE.
        holder.detailText.visibility =
            if (vehicle.expirationDate.isNullOrEmpty() && vehicle.date.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Rebinding restores the panel from openDetail, because a recycled holder may still show
        // another vehicle's expanded panel.
        holder.detailLayout.visibility = if (vehicle.openDetail == true) View.VISIBLE else View.GONE

        // A fresh listener per bind ties the click to this holder and vehicle, so a toggle changes
        // the current row's model.
        holder.detailText.setOnClickListener(IrregularityDetailToggleListener(holder, vehicle, layout))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IrregularityViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_inbox_irregularity, parent, false)
        return IrregularityViewHolder(view)
    }

    inner class IrregularityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Gives IrregularityDetailToggleListener the adapter's context for strings and drawables.
         */
        val adapter = this@IrregularityAdapter
        var irregularityNumberText: TextView =
            itemView.findViewById(R.id.tv_irregularity_irregularities_number)
        var plateText: TextView = itemView.findViewById(R.id.tv_irregularity_plate)
        val dateText: TextView = itemView.findViewById(R.id.tv_date_vehicle)
        val expirationText: TextView = itemView.findViewById(R.id.tv_expiration_vehicle)
        val totalValueText: TextView = itemView.findViewById(R.id.tv_irregularity_total_value)
        val detailText: TextView = itemView.findViewById(R.id.tv_irregularity_detail)
        val detailLayout: ConstraintLayout = itemView.findViewById(R.id.cl_detalhes)

        val dateLabel: TextView = itemView.findViewById(R.id.tv_label_date_text)
        val expirationLabel: TextView = itemView.findViewById(R.id.tv_label_expiration_text)
        val plateLabel: TextView = itemView.findViewById(R.id.tv_label_license_plate_text)
        val irregularitiesLabel: TextView =
            itemView.findViewById(R.id.tv_irregularity_label_irregularities)
        val totalValueLabel: TextView =
            itemView.findViewById(R.id.tv_irregularity_label_total_value)
    }
}
