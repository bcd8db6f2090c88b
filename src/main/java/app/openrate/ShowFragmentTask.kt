/*
 * Runnable that finds the fragment cached for a pager position and reloads it if it is Reloadable.
 */
package app.openrate

import androidx.fragment.app.Fragment

class ShowFragmentTask(val owner: WalletTabFragment,
                       val position: Int): Runnable {

    // Reloads the page's fragment if it supports reloading
    override fun run() {
        // Null when the adapter is missing, the position has no entry, or the fragment has been
        // collected; nothing runs then.
        val fragment: Fragment? = owner.adapter?.fragmentRefs?.get(position)?.get()

        if (fragment is WalletTabFragment.Reloadable) {
            (fragment as WalletTabFragment.Reloadable).reload()
        }
    }
}
