/*
 * Notifies the host's page at this position if it is still referenced and is a
 * CityTabReadyListener; otherwise does nothing.
 */
package app.cards.ui

class CityTabPostRunnable(private val host: CityWalletTabsFragment, private val position: Int) : Runnable {
    override fun run() {
        val adapter = host.pagerAdapter
        val f = adapter?.fragmentRefs?.get(position)?.get()
        if (f is CityWalletTabsFragment.CityTabReadyListener) {
            f.onTabsReady()
        }
    }
}
