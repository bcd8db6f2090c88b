/*
 * Passes a grid row click, with the row's root view and its bound Option, to the owning adapter's
 * clickHandler.
 */
package app.ticket.adapter

import android.view.View
import app.model.Option

class OptionGridClickListener(private val holder: OptionGridAdapter.OptionGridViewHolder,
                          private val option: Option) : View.OnClickListener {
    override fun onClick(view: View) {
        holder.owner.clickHandler.onItemClick(holder.itemView, option)
    }
}
