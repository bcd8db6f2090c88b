/*
 * Shows a list of Rate objects in a RecyclerView, one item_buy_pass card per entry, and reports
 * taps on a card to onClickAdapter. onCreateViewHolder inflates the card and wraps it in a
 * RateViewHolder, and onBindViewHolder copies the Rate's texts into it and attaches a
 * RateClickListener. The listener reaches back to this adapter through the holder's inner-class
 * reference and reads onClickAdapter only when a tap happens, so swapping that var also redirects
 * cards that are already bound. getItemCount reads list directly, so a caller that changes or
 * replaces list must trigger the notify itself.
 */
package app.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.model.Rate
import br.com.renvavex.mobfacil.R

class RatesAdapter(
    var list: MutableList<Rate>,
    val context: Context,
    var onClickAdapter: OnItemClickListener<Rate>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Returns the same list object that list holds, not a copy.
     */
    val rates get() = list

    /**
     * Inner, so each holder keeps a reference to its adapter, which the holder's adapter property
     * exposes to RateClickListener.
     */
    inner class RateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val expiresText: TextView = itemView.findViewById(R.id.tv_title_date_expires)
        val titleText: TextView = itemView.findViewById(R.id.tv_title_ticket)
        val priceText: TextView = itemView.findViewById(R.id.tv_cad)
        val cardView: CardView = itemView.findViewById(R.id.cv_pass)
        val ticketButton: AppCompatImageButton = itemView.findViewById(R.id.img_ticket)
        val container: ConstraintLayout = itemView.findViewById(R.id.cl)

        // Adapter that owns this holder, used by the click listener
        val adapter: RatesAdapter
            get() = this@RatesAdapter

    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // This cast cannot fail as long as onCreateViewHolder creates only RateViewHolder
        // instances.
        val holder = viewHolder as RateViewHolder

        val data = list[position]

        (holder).priceText.text = data.price
        holder.expiresText.text = data.description
        // The `== true` check treats a null childrenTicket like false, so such a rate gets the
        // white background rather than light gray.
        if (data.childrenTicket == true) {
            holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.light_gray))
        } else {
            holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        }
        holder.titleText.text = data.title
        // The ticket button is hidden on every card in this list.
        holder.ticketButton.visibility = View.GONE
        // A new listener is set on each bind and replaces the one from the holder's previous
        // binding, so a recycled card reports its current Rate.
        holder.cardView.setOnClickListener(RateClickListener(holder, data))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        // attachToRoot is false because RecyclerView attaches the view itself; parent is passed
        // only so the layout's params are resolved.
        val v = inflater.inflate(R.layout.item_buy_pass, parent, false)
        return RateViewHolder(v)
    }

    /**
     * Receives the tapped card's root view and its item.
     */
    interface OnItemClickListener<T> {
        fun onItemClick(view: View, item: T)
    }


}
