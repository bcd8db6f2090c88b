/*
 * Sends a row click to the holder's adapter clickListener, with the row view and this Problem.
 */
package app.ui.adapters

import android.view.View
import app.model.Problem

class ItemClickListener(
    private val holder: ProblemAdapter.ProblemViewHolder,
    private val item: Problem
) : View.OnClickListener {

    override fun onClick(v: View?) {
        holder.adapter.clickListener.onItemClick(holder.itemView, item)
    }
}
