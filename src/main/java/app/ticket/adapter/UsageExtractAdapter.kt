package app.ticket.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.maps.listener.ItemListener
import app.model.Ride
import br.com.renvavex.mobfacil.R

/**
 *   @param [items] Array com o extrato de uso que o usuário poderá escolher para acessar os detalhes
 *   @param [context] Contexto da tela
 *   @param [itemClickListener] Listener de clique nos itens da lista
 */
class UsageExtractAdapter(
    var items: ArrayList<Ride>,
    val context: Context,
    var itemClickListener: ItemListener<Ride>,
) : RecyclerView.Adapter<UsageExtractAdapter.UsageExtractViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: UsageExtractViewHolder, position: Int) {
        val item = items[position]

        // M gets the motorcycle icon, F and D the truck, B the bike, and any other value the car.
        // A null vehicleType clears the icon.
        item.vehicleType?.let {
            holder.vehicleImage.setImageResource(
                when (it) {
                    "M" -> R.drawable.ic_moto_bike_black
                    "F", "D" -> R.drawable.ic_truck_black
                    "B" -> R.drawable.ic_nav_bike
                    else -> R.drawable.ic_car_black
                }
            )
        } ?: holder.vehicleImage.setImageDrawable(null)

        holder.plateText?.text = item.plate
        // Date and time are passed in that order as the two format arguments of
        // R.string.date_hour.
        holder.dateText?.text = holder.adapter.context.getString(
            R.string.date_hour,
            item.date,
            item.time
        )

        // A new listener is set on every bind so a recycled holder reports the ride it now shows.
        holder.layout.setOnClickListener(UsageExtractItemClickListener(holder, item))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UsageExtractViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_usage_extract, parent, false)
        return UsageExtractViewHolder(view)
    }

    /**
     *   Inner [RecyclerView.ViewHolder] com a view que será exibida da lista. Um "cartão" com o histórico de uso do veículo
     */
    inner class UsageExtractViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layout: ConstraintLayout = itemView.findViewById(R.id.cl_layout)
        /**
         * Reference to the outer adapter, which UsageExtractItemClickListener uses to reach
         * itemClickListener.
         */
        val adapter = this@UsageExtractAdapter
        val dateText: TextView? = itemView.findViewById(R.id.tv_date)
        val plateText: TextView? = itemView.findViewById(R.id.tv_plate_number)
        val vehicleImage: ImageView = itemView.findViewById(R.id.img_vehicle)
    }
}
