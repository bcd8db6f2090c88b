/*
 * On a tap, passes the row's ValueTag and its valueTagText view to the adapter's clickListener
 * through onValueTagClick.
 */
package app.ui.adapters

import android.view.View
import app.model.ValueTag

class WalkthroughClickListener(private var holder: ValueCardAdapter.ValueCardViewHolder, private var station: ValueTag) : View.OnClickListener {
    override fun onClick(view: View?) {
        holder.adapter.clickListener.onValueTagClick(station, holder.valueTagText)
    }
}
