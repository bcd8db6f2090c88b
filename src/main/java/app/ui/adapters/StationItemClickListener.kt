/*
 * Passes a tap on a station card to the adapter's onClickAdapter, with the row position and the
 * station.
 */
package app.ui.adapters

import android.view.View
import app.model.BikeStation

class StationItemClickListener(private var holder: StationListAdapter.StationViewHolder, private var position: Int, private var station: BikeStation) : View.OnClickListener {
    override fun onClick(view: View?) {
        holder.adapter.onClickAdapter(position, station)
    }
}
