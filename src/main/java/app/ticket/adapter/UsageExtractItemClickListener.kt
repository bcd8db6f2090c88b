/*
 * Forwards a usage-extract row click to the adapter's itemClickListener with the row's root view
 * and Ride.
 */
package app.ticket.adapter

import android.view.View
import app.model.Ride

class UsageExtractItemClickListener(
    val viewHolder: UsageExtractAdapter.UsageExtractViewHolder,
    val item: Ride
): View.OnClickListener {
    override fun onClick(v: View?) {
        viewHolder.adapter.itemClickListener.onItemClick(viewHolder.itemView, item)
    }

}
