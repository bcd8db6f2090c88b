/*
 * Forwards a tap on a bike's image to the owning adapter's listener, passing that bike.
 */
package app.ui.adapters

import android.view.View
import app.model.Position

class BikeItemClickListener(private var holder: BikeListAdapter.BikeViewHolder, private var bike: Position) : View.OnClickListener {
    override fun onClick(view: View?) {
        holder.adapter.onBikeClickListener.onResult(bike)
    }
}
