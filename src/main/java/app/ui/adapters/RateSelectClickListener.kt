/*
 * Passes a tap on a rate card to ZaeRateClickListener, with the position and Rate captured when
 * the card was bound.
 */
package app.ui.adapters

import android.view.View
import app.model.Rate

class RateSelectClickListener(val holder: ZaeRateAdapter.ZaeRateViewHolder, val position: Int, val rate: Rate, val clickListener: ZaeRateAdapter.ZaeRateClickListener) : View.OnClickListener {
    override fun onClick(view: View) {
        clickListener.onRateClick(position, rate)
    }
}
