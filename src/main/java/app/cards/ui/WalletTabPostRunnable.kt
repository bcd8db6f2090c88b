/*
 * Notifies the WalletTabsFragment page at this position when still referenced and a
 * TabReadyListener; otherwise does nothing.
 */
package app.cards.ui

class WalletTabPostRunnable(private val host: WalletTabsFragment, private val position: Int) : Runnable {
    override fun run() {
        val adapter = host.pagerAdapter
        val f = adapter?.fragmentRefs?.get(position)?.get()
        if (f is WalletTabsFragment.TabReadyListener) {
            f.onTabsReady()
        }
    }
}
