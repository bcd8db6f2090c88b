/*
 * Turns check-box changes into ItemListener calls: checking calls onItemClick and unchecking calls
 * onItemLongClick. Either way the new state is written to item.isCheck, so a later bind restores
 * it.
 */
package app.ui.adapters

import android.widget.CompoundButton
import app.maps.listener.ItemListener
import app.model.Item

class ReportCheckListener(val holder: ReportProblemAdapter.ReportProblemViewHolder, val item: Item, val clickListener: ItemListener<Item>) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            clickListener.onItemClick(holder.itemView, item)
        } else {
            clickListener.onItemLongClick(holder.itemView, item)
        }
        item.isCheck = isChecked
    }
}
