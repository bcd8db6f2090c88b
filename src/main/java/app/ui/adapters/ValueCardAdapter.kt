/*
 * Renders ValueTag entries as value cards showing currency, total, discount and an HTML-formatted
 * value. Each card is styled as enabled or disabled, and the total is struck through when tachado
 * is set. A tap goes through ValueCardItemClickListener to the ValueCardClickListener given to the
 * constructor, with the tag bound at that moment and the card's view. Apart from the value text,
 * which the holder keeps, views are looked up by id on each bind.
 */
package app.ui.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.model.ValueTag
import br.com.renvavex.mobfacil.R

class ValueCardAdapter(val valueTags: ArrayList<ValueTag>, val context: Context, val clickInterface: ValueCardClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val clickListener get() = clickInterface

    override fun getItemCount(): Int {
        return valueTags.size
    }
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with(holder as ValueCardViewHolder) {
            val value = valueTags[position]

            itemView.findViewById<TextView>(R.id.tv_currecy).text = value.currencyText
            itemView.findViewById<TextView>(R.id.tv_total_label).text = value.totalLabel
            itemView.findViewById<TextView>(R.id.tv_discount_label).text = value.discountLabel
            itemView.findViewById<TextView>(R.id.tv_total_label).text = value.totalLabel

            // Only the strike-through bit of paintFlags is set or cleared, so the other flags are
            // kept. Clearing matters because a recycled card may still carry the bit from an
            // earlier tag.
            if (value.tachado) {
                itemView.findViewById<TextView>(R.id.tv_total_label).paintFlags = itemView.findViewById<TextView>(R.id.tv_total_label).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            } else {
                itemView.findViewById<TextView>(R.id.tv_total_label).paintFlags = itemView.findViewById<TextView>(R.id.tv_total_label).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            }

            // The value label is formatted into a string resource and the result is parsed as
            // HTML, so markup from either is rendered as styling.
            val stringAux = context.getString(R.string.value_card_without_dolar, value.valueLabel)
            // FROM_HTML_MODE_COMPACT needs API 24 (N); older versions use the single-argument
            // fromHtml.
            valueTagText.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(stringAux, Html.FROM_HTML_MODE_COMPACT)
            } else {
                Html.fromHtml(stringAux)
            }

            // enable is compared with true, so a null value is styled like false: black currency,
            // grey value text and the off background.
            if (value.enable == true) {
                itemView.findViewById<TextView>(R.id.tv_valueTag).setTextColor(ContextCompat.getColor(context, R.color.white))
                itemView.findViewById<ConstraintLayout>(R.id.cl_background).setBackgroundResource(R.drawable.value_gradient_drawable)
                itemView.findViewById<TextView>(R.id.tv_currecy).setTextColor(ContextCompat.getColor(context, R.color.white))
            } else {
                itemView.findViewById<TextView>(R.id.tv_currecy).setTextColor(ContextCompat.getColor(context, R.color.black))
                itemView.findViewById<ConstraintLayout>(R.id.cl_background).setBackgroundResource(R.drawable.value_gradient_drawable_off)
                itemView.findViewById<TextView>(R.id.tv_valueTag).setTextColor(ContextCompat.getColor(context, R.color.colorGreyMedium))
            }
            itemView.setOnClickListener(ValueCardItemClickListener(holder, value))
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemLayoutView = LayoutInflater.from(parent.context).inflate(R.layout.item_value_card, parent, false)
        return ValueCardViewHolder(itemLayoutView)
    }

    // Clicks
    inner class ValueCardItemClickListener(val holder: ValueCardViewHolder, val valueTag: ValueTag) : View.OnClickListener {
        override fun onClick(view: View) {
            clickInterface.onValueCardClick(valueTag, holder.itemView)
        }
    }

    // View Holder
    inner class ValueCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val valueTagText: TextView = itemView.findViewById(R.id.tv_valueTag)
        val adapter get() = this@ValueCardAdapter
    }

    /**
     * onValueTagClick has a default body that forwards to onValueCardClick, so implementers only
     * have to supply onValueCardClick.
     */
    interface ValueCardClickListener {
        fun onValueCardClick(valueTag: ValueTag, view: View)
        fun onValueTagClick(valueTag: ValueTag, view: View) = onValueCardClick(valueTag, view)
    }
}
