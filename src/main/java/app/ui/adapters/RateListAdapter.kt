/*
 * Shows each Rate as a card with its price, description, title, total and discount labels, and a
 * vehicle icon chosen from the rate's type code. The help icon and the whole card each get a
 * RentalHelpClickListener built from the holder and the rate. The first argument tells them apart:
 * 0 for the help icon and 1 for the card. The holder exposes its adapter as a field, and the
 * adapter exposes the activity and the click callback the same way, so the listener can reach
 * both.
 */
package app.ui.adapters

import android.app.Activity
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.maps.listener.ItemListener
import app.model.Rate
import br.com.renvavex.mobfacil.R
import unnamed.RentalHelpClickListener

class RateListAdapter(var list: MutableList<Rate>, private val context: Activity, var onClickAdapter: ItemListener<Rate>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // The host activity and the click listener, as the Java help listener reads them.
    @JvmField val activity = context
    @JvmField val onRateClick = onClickAdapter
    /**
     * This returns the live list, not a copy, so changes made through it appear on the next bind.
     */
    val rates get() = list
    override fun getItemCount(): Int = list.count()


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        holder as RateViewHolder
        val item = list[position]
        holder.priceText.text = item.price
        holder.minutesText.text = item.description
        holder.titleText.text = item.title
        holder.totalLabel.text = item.totalLabel
        holder.discountLabel.text = item.discountLabel
        holder.helpButton.setOnClickListener(RentalHelpClickListener(0, holder, item))

        // True sets the strike-through, and false or null clears only that bit, keeping the other
        // paint flags.
        if (item.tachado == true){
            holder.totalLabel.paintFlags = holder.totalLabel.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }else{
            holder.totalLabel.paintFlags = holder.totalLabel.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        }
        // czadText is hidden on every bind, so this adapter never shows it.
        holder.czadText.visibility = View.GONE
        // A null type leaves the icon the recycled view last had, or the layout default. Unknown
        // codes fall back to the car icon.
        if (item.type != null) {
            holder.vehicleIcon.setImageResource(
                when (item.type) {
                    "F", "D" -> R.drawable.ic_truck_gray
                    "M" -> R.drawable.ic_moto_bike_gray
                    "B" -> R.drawable.ic_nav_bike
                    "T" -> R.drawable.ic_tickets
                    else -> R.drawable.ic_car_gray
                }
            )
        }

        holder.rateLayout.setOnClickListener(
            RentalHelpClickListener(1, holder, item)
        )


        // Every row gets the same fixed transition names, so shared-element transitions match
        // these views by name.
        holder.priceText.transitionName = "tv_rate_price"
        holder.minutesText.transitionName = "tv_minutes"
        holder.titleText.transitionName = "tv_title_rate"
        holder.vehicleIcon.transitionName = "iv_vehicle"
        holder.czadText.transitionName = "tv_title_czad"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return RateViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_zae_rate, parent, false)
        )
    }

    /**
     * The holder is inner so it carries its adapter. Listeners built from the holder use that
     * adapter to reach the activity and the callback.
     */
    inner class RateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @JvmField val adapter = this@RateListAdapter
        val priceText: TextView = itemView.findViewById(R.id.tv_price_rate)
        val minutesText: TextView = itemView.findViewById(R.id.tv_minutes_rate)
        val titleText: TextView = itemView.findViewById(R.id.tv_title_rate)
        val vehicleIcon: ImageView = itemView.findViewById(R.id.iv_vehicle)
        val rateLayout: ConstraintLayout = itemView.findViewById(R.id.cl_rate)
        val czadText: TextView = itemView.findViewById(R.id.tv_czad)
        val totalLabel: TextView = itemView.findViewById(R.id.tv_total_label)
        val discountLabel: TextView = itemView.findViewById(R.id.tv_discount_label)
        val helpButton: AppCompatImageView = itemView.findViewById(R.id.iv_help)
    }
}
