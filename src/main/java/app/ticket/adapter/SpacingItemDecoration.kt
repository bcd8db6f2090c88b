/*
 * Gives each item spacing pixels left, right and top, with 5 extra on top of the first item and
 * double spacing below the last item. For example, with spacing 10 the first top is 15, other tops
 * are 10, and the last bottom is 20.
 */
package app.ticket.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(var spacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) == 0)
            outRect.top = spacing + 5
        else
            outRect.top = spacing

        // The !! requires an adapter attached to the RecyclerView. A single item counts as both
        // first and last.
        if (parent.getChildAdapterPosition(view) == parent.adapter!!.itemCount - 1)
            outRect.bottom = spacing * 2;

        outRect.right = spacing
        outRect.left = spacing
    }

}
