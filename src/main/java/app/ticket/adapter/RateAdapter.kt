/*
 * Lists OpenRate entries as cards inflated from item_rate, showing description, date and value.
 * onBindViewHolder fills a RateViewHolder and attaches a RateClickListener that holds the row's
 * position and rate as they were at bind time. On a click, the listener calls this adapter's
 * selectionListener through the holder's owner.
 */
package app.ticket.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.OpenRate
import br.com.renvavex.mobfacil.R
import com.google.android.material.card.MaterialCardView

class RateAdapter(
    var rates: ArrayList<OpenRate>,
    val context: Context,
    var selectionListener: OnRateClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myHolder = holder as RateViewHolder
        val rate = rates[position]

        myHolder.titleView.text = rate.description
        myHolder.expiresView.text = rate.date
        myHolder.valuesView.text = rate.value

        // The position and rate are fixed when the row is bound. If rates changes without a
        // rebind, a click reports the old position.
        myHolder.cardView.setOnClickListener(RateClickListener(
            myHolder,
            position,
            rate
        ))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_rate, parent, false)
        return RateViewHolder(view)
    }

    override fun getItemCount() = rates.size

    inner class RateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Returns the enclosing adapter, so RateClickListener can reach selectionListener.
         */
        val owner: RateAdapter
            get() {
                return this@RateAdapter
            }

        var titleView: TextView = itemView.findViewById(R.id.tv_title_rate)
        val expiresView: TextView = itemView.findViewById(R.id.tv_title_date_expires)
        val valuesView: TextView = itemView.findViewById(R.id.tv_values)
        val cardView: MaterialCardView = itemView.findViewById(R.id.cv_pass)
    }

    /**
     * Callback that receives the bound position and OpenRate of a tapped card.
     */
    interface OnRateClickListener {
        fun onRateClicked(position: Int, rate: OpenRate)
    }
}
