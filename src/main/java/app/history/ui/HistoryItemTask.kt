package app.history.ui

import app.model.PurchaseHistory

/** Adds one purchase as both group and child entry of the fragment's list adapter. */
class HistoryItemTask(private val fragment: PurchaseHistoryFragment2, private val purchase: PurchaseHistory) : Runnable {

    override fun run() {
        fragment.adapter.headers.add(purchase)
        // Each purchase maps to itself, so every group has the same purchase as its single child.
        fragment.adapter.children[purchase] = purchase
        fragment.adapter.notifyDataSetChanged()
    }

}
