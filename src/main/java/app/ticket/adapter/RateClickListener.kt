/*
 * Reports a tapped rate card to the owning adapter's selectionListener, with the position and
 * OpenRate captured when the row was bound.
 */
package app.ticket.adapter

import android.view.View
import app.model.OpenRate

class RateClickListener(private val holder: RateAdapter.RateViewHolder,
                          private val position: Int,
                          private val rate: OpenRate) : View.OnClickListener {
    override fun onClick(view: View) {
        holder.owner.selectionListener.onRateClicked(position, rate)
    }

}
