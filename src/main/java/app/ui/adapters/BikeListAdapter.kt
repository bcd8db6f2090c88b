/*
 * Binds a list of bike positions into rows that show each bike's number and a status icon.
 * onBindViewHolder picks the icon and text colour from the status string. On every bind it also
 * reports through onToggled on the shared ToggleListener whether that bike can be picked. Only
 * available bikes get a click listener, and a tap on one reports the bike through onResult.
 */
package app.ui.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.maps.listener.ToggleListener
import app.model.Position
import br.com.renvavex.mobfacil.R

class BikeListAdapter(private val context: Context, private val bikeList: List<Position>, val onBikeClickListener: ToggleListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = bikeList.size

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as BikeViewHolder
        val bike = bikeList[position]
        holder.numberText.text = bike.positionNumber.toString()
        // Views are recycled, so the text colour and click listener left by an earlier bike are
        // reset here before the status branch sets them.
        holder.numberText.setTextColor(holder.defaultTextColors)
        holder.bikeImage.setOnClickListener(null)

        if (bike.status == "AVAILABLE_BIKE") {
            holder.bikeImage.setImageResource(R.drawable.ic_choose_bike_avaliable)
            holder.bikeImage.setOnClickListener(BikeItemClickListener(holder, bike))
            // onToggled is called once for every row bound, so the listener gets a stream of true
            // and false calls and the last bound row gives the final value.
            onBikeClickListener.onToggled(true)

        } else if (bike.status == "MAINTENANCE_BIKE") {
            holder.bikeImage.setImageResource(R.drawable.choose_bike_maintenance)
            holder.numberText.setTextColor(Color.GRAY)
            onBikeClickListener.onToggled(false)

        } else if (bike.status == "RESERVED") {
            holder.bikeImage.setImageResource(R.drawable.choose_bike_reserved)
            holder.numberText.setTextColor(Color.GRAY)
            onBikeClickListener.onToggled(false)
        } else if (bike.status == "EMPTY") {
            holder.bikeImage.setImageResource(R.drawable.img_bike_cinza_estacao)
            holder.numberText.setTextColor(Color.GRAY)
            onBikeClickListener.onToggled(false)
        } else {
            holder.bikeImage.setImageResource(R.drawable.choose_bike_unavailable)
            onBikeClickListener.onToggled(false)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return BikeViewHolder(
            LayoutInflater.from(context).inflate(R.layout.bicycle_list_item, parent, false)
        )
    }


    inner class BikeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val numberText: TextView = itemView.findViewById(R.id.text_view_bike_number)
        val bikeImage: ImageView = itemView.findViewById(R.id.image_view_bike)
        /**
         * This is read when the holder is built, before any bind has changed the colour, so it
         * keeps the layout's original colours for restoring.
         */
        val defaultTextColors = numberText.textColors

        // Gives the click listener access to the outer adapter.
        val adapter: BikeListAdapter
            get() = this@BikeListAdapter

        init {
            val tv = itemView.findViewById<TextView>(R.id.tv_cad)
            val cv = itemView.findViewById<CardView>(R.id.cv_pass)
            val ic = itemView.findViewById<AppCompatImageButton>(R.id.img_ticket)
        }

    }
}
