/*
 * Grid version of the option list: each Option becomes a row inflated from item_option_new_grid,
 * showing title, badge and icon but no subtitle. onCreateViewHolder builds an
 * OptionGridViewHolder, and onBindViewHolder fills it from options[position]. Clicks on the row
 * layout go through an OptionGridClickListener, which reaches this adapter's ItemListener through
 * the holder's owner when the click happens.
 */
package app.ticket.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.maps.listener.ItemListener
import app.model.Option
import br.com.renvavex.mobfacil.R

class OptionGridAdapter(var options: List<Option>, val context: Context, var clickHandler: ItemListener<Option>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myHolder = holder as OptionGridViewHolder
        with(options[position]) {
            myHolder.titleView.text = this.title
            myHolder.badgeView.text = this.badge

            // The badge visibility is set in both branches, so an empty badge on a recycled row
            // ends up GONE rather than keeping an old VISIBLE state.
            if (this.badge.isNotEmpty()) {
                myHolder.badgeView.text = this.badge
                myHolder.badgeView.visibility = View.VISIBLE
            } else {
                myHolder.badgeView.visibility = View.GONE
            }

            // image is a drawable resource id and is applied as the background.
            myHolder.iconView.background = myHolder.owner.context.getDrawable(this.image)

            myHolder.layout.setOnClickListener(
                OptionGridClickListener(myHolder, this))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_option_new_grid, parent, false)
        return OptionGridViewHolder(view)
    }

    override fun getItemCount() = options.size

    inner class OptionGridViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        /**
         * Exposes the enclosing adapter so the click listener can read clickHandler.
         */
        val owner: OptionGridAdapter
            get () { return this@OptionGridAdapter }

        val iconView: ImageView = itemView.findViewById(R.id.iv_icon)
        val titleView: TextView = itemView.findViewById(R.id.tv_title)
        val badgeView: TextView = itemView.findViewById(R.id.tv_badge)
        val layout: LinearLayout = itemView.findViewById(R.id.cl_option)
    }
}
