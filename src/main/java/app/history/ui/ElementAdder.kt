/*
 * Callback that appends a given ride to the owner's adapter items and then redraws the whole list.
 */
package app.history.ui

import app.model.Ride

class ElementAdder(val owner: UsageFragment) : (Ride) -> Unit {
    override fun invoke(ride: Ride) { owner.adapter.apply {
        with(items) {
            add(ride)
        }

        notifyDataSetChanged()
    } }
}
