/*
 * Shows a list of Option items as RecyclerView rows inflated from item_option, filling title,
 * subtitle, badge and icon, and makes each row clickable. onCreateViewHolder inflates a row and
 * wraps it in an OptionViewHolder, which looks up its child views once. onBindViewHolder casts the
 * holder back to that type and fills it from options[position]. A click goes through an
 * OptionClickListener, which reads clickHandler through the holder's owner at click time, so
 * replacing clickHandler also affects rows that are already bound.
 */
package app.ticket.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.maps.listener.ItemClickListener
import app.model.Option
import br.com.renvavex.mobfacil.R

class OptionAdapter(var options: List<Option>, val context: Context, var clickHandler: ItemClickListener<Option>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates OptionViewHolder instances.
        val myHolder = holder as OptionViewHolder
        with(options[position]) {
            myHolder.titleView.text = this.title
            myHolder.subtitleView.text = this.subTitle
            myHolder.badgeView.text = this.badge

            // An empty badge hides the view with GONE, so it takes no space. Both branches set
            // visibility, so a recycled row never keeps the visibility left from an earlier item.
            if (this.badge.isNotEmpty()) {
                myHolder.badgeView.text = this.badge
                myHolder.badgeView.visibility = View.VISIBLE
            } else {
                myHolder.badgeView.visibility = View.GONE
            }

            // image is used as a drawable resource id, and the result is set as the view's
            // background rather than its image source.
            myHolder.iconView.background = myHolder.owner.context.getDrawable(this.image)

            myHolder.cardView.setOnClickListener(
                OptionClickListener(myHolder, this))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_option, parent, false)
        return OptionViewHolder(view)
    }

    override fun getItemCount() = options.size

    inner class OptionViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        /**
         * Gives the click listener a way back to the enclosing adapter, so it can reach the
         * current clickHandler.
         */
        val owner: OptionAdapter
            get () { return this@OptionAdapter }

        val iconView: AppCompatImageView = itemView.findViewById(R.id.iv_option)
        val titleView: TextView = itemView.findViewById(R.id.tv_title)
        val subtitleView: TextView = itemView.findViewById(R.id.tv_subTitle)
        val badgeView: TextView = itemView.findViewById(R.id.tv_badge)
        val cardView: ConstraintLayout = itemView.findViewById(R.id.cl_option)
    }
}
