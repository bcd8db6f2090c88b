/*
 * Passes a tapped rate card's item view and its Rate to the owning adapter's onClickAdapter.
 */
package app.ui.adapters

import android.view.View
import app.model.Rate

class RateClickListener(
    private val holder: RatesAdapter.RateViewHolder,
    private val rate: Rate
) :
    View.OnClickListener {
    override fun onClick(v: View) {
        holder.adapter.onClickAdapter.onItemClick(holder.itemView, rate)
    }
}
