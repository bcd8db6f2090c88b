/*
 * Binds Rate entries into rate cards that show price, title, description, time label, an optional
 * total and discount block, and a help icon. Clicks are split by target. The help icon opens the
 * rate's help dialog through RateHelpClickListener, while the card body reports position and rate
 * to the ZaeRateClickListener held in onClickOpenDialog. View lookups happen once in
 * ZaeRateViewHolder. Each bind overwrites the texts, visibilities, paint flags and listeners it
 * uses, so none of these carry over between recycled rows.
 */
package app.ui.adapters

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.model.Rate
import br.com.renvavex.mobfacil.R

class ZaeRateAdapter(var list: List<Rate>, val context: Context, var onClickOpenDialog: ZaeRateClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A bare cast that throws if the holder is not a ZaeRateViewHolder, which
        // onCreateViewHolder always returns. It also smart-casts holder for the rest of the
        // method.
        holder as ZaeRateViewHolder
        val rate = list[position]

        holder.priceRateText.text = rate.price
        holder.descriptionText.text = rate.description
        holder.titleText.text = rate.title
        holder.czadText.text = rate.timeLabel
        // The total block shows only when discountLabel has text; null or empty hides it, though
        // totalText and discountText are still filled below.
        if (rate.discountLabel.isNullOrEmpty()) {
            holder.totalLayout.visibility = View.GONE
        } else {
            holder.totalLayout.visibility = View.VISIBLE
        }
        holder.totalText.text = rate.totalLabel
        holder.discountText.text = rate.discountLabel

        // The help icon follows the same rule on help, and its listener is set either way.
        if (rate.help.isNullOrEmpty()) {
            holder.helpIcon.visibility = View.GONE
        } else {
            holder.helpIcon.visibility = View.VISIBLE
        }
        holder.helpIcon.setOnClickListener(RateHelpClickListener(holder, rate))

        // A null tachado clears the strike-through flag, as false does. The other paint flags are kept
        // by OR-ing in or masking out just that bit.
        (rate.tachado ?: false).let { tachado ->
            if (tachado) {
                holder.totalText.paintFlags = holder.totalText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            } else {
                holder.totalText.paintFlags = holder.totalText.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            }
        }

        // The position is the index at this bind and is passed unchanged to onRateClick.
        holder.rateLayout.setOnClickListener(RateSelectClickListener(holder, position, rate, onClickOpenDialog))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemLayoutView = LayoutInflater.from(context).inflate(R.layout.item_new_zae_rate, parent, false)
        return ZaeRateViewHolder(itemLayoutView)
    }


    // View Holder
    inner class ZaeRateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val priceRateText: TextView = itemView.findViewById(R.id.tv_price_rate)
        val descriptionText: TextView = itemView.findViewById(R.id.tv_description)
        val titleText: TextView = itemView.findViewById(R.id.tv_title)
        val paymentOptionIcon: ImageView = itemView.findViewById(R.id.iv_payment_option)
        val rateLayout: ConstraintLayout = itemView.findViewById(R.id.cl_rate)
        val czadText: TextView = itemView.findViewById(R.id.tv_czad)
        val totalText: TextView = itemView.findViewById(R.id.tv_total)
        val discountText: TextView = itemView.findViewById(R.id.tv_discount)
        val helpIcon: AppCompatImageView = itemView.findViewById(R.id.iv_help)
        val totalLayout: ConstraintLayout = itemView.findViewById(R.id.cl_total)
    }

    interface ZaeRateClickListener {
        fun onRateClick(position: Int, rate: Rate)
    }
}
