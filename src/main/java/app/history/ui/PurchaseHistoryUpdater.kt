/*
 * Appends one purchase to the fragment adapter's purchases list and index, then notifies the
 * adapter; updatePurchasesVisibility posts one runnable per item.
 */
package app.history.ui

import app.model.PurchaseHistory

class PurchaseHistoryUpdater(private val purchaseFragment: PurchaseHistoryFragment,
                             private val preferenceHistory: PurchaseHistory) : Runnable {
    override fun run() {
        purchaseFragment.adapter.purchases.add(preferenceHistory)
        purchaseFragment.adapter.purchaseIndex[preferenceHistory] = preferenceHistory
        purchaseFragment.adapter.notifyDataSetChanged()
    }
}
