/*
 * Toggles one irregularity row's detail panel. It shows or hides detailLayout, swaps the link text
 * between the layout's detail text and R.string.ocultar, and sets a down or up arrow at the link's
 * end.
 */
package app.ticket.adapter

import android.view.View
import app.model.Layout as JourneyAction
import app.model.Vehicle
import br.com.renvavex.mobfacil.R

class IrregularityDetailToggleListener(
    val viewHolder: IrregularityAdapter.IrregularityViewHolder,
    val vehicle: Vehicle,
    val layout: JourneyAction
): View.OnClickListener {
    override fun onClick(v: View?) {
        viewHolder.detailLayout.visibility = if (vehicle.openDetail) View.GONE else View.VISIBLE
        viewHolder.detailText.text =
            if (vehicle.openDetail) layout.detailText else viewHolder.adapter.context.getString(R.string.ocultar)

        val drawableResource =
            if (vehicle.openDetail) viewHolder.adapter.context.getDrawable(R.drawable.ic_arrow_down_24)
            else viewHolder.adapter.context.getDrawable(R.drawable.ic_arrow_up_24)

        viewHolder.detailText.setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            drawableResource,
            null
        )

        // Flipped last because every step above reads the old value; false opens the panel with an
        // up arrow.
        vehicle.openDetail = !vehicle.openDetail
    }

}
