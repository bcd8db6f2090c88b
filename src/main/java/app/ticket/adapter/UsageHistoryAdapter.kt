package app.ticket.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.maps.listener.ItemClickListener
import app.model.Ride
import br.com.renvavex.mobfacil.R

/**
 *   @param [items] Array com o extrato de bicicletas que o usuário poderá escolher para acessar os detalhes
 *   @param [context] Contexto da tela
 *   @param [itemClickListener] Listener de clique nos itens da lista
 */
class UsageHistoryAdapter(
    var items: ArrayList<Ride>,
    val context: Context,
    var itemClickListener: ItemClickListener<Ride>,
) : RecyclerView.Adapter<UsageHistoryAdapter.UsageHistoryViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The text views may be null, so safe calls skip a field the layout lacks instead of throwing.
     */
    override fun onBindViewHolder(holder: UsageHistoryViewHolder, position: Int) {
        val item = items[position]
        holder.plateText?.text = item.bikeNumber
        holder.dateText?.text = item.destinationDate
        // A new listener is set on every bind so a recycled holder reports the ride it now shows.
        holder.layout.setOnClickListener(UsageHistoryItemClickListener(holder, item))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UsageHistoryViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_usage_history_bike, parent, false)
        return UsageHistoryViewHolder(view)
    }

    /**
     *   Inner [RecyclerView.ViewHolder] com a view que será exibida da lista. Um "cartão" com o histórico de uso da bicicleta
     */
    inner class UsageHistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layout: ConstraintLayout = itemView.findViewById(R.id.cl_layout)
        /**
         * Reference to the outer adapter, which UsageHistoryItemClickListener uses to reach
         * itemClickListener.
         */
        val adapter = this@UsageHistoryAdapter
        val vehicleImage: ImageView = itemView.findViewById(R.id.img_vehicle)
        /**
         * Nullable because findViewById returns null when the inflated layout has no such id.
         */
        val dateText: TextView? = itemView.findViewById(R.id.tv_date)
        val plateText: TextView? = itemView.findViewById(R.id.tv_plate_number)
    }
}
