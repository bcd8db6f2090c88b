/*
 * Posted task that notifies the pager fragment at a position when it implements PageReadyListener,
 * and ignores missing fragments.
 */
package app.openrate

class PageSelectRunnable constructor(private val tabsFragment: OpenRateTabsFragment, private val position: Int) : Runnable {

    override fun run() {
        val fragment: Any? = tabsFragment.pagerAdapter?.fragmentRefs?.get(position)?.get()

        // Implements needs update interface and can update now
        if (fragment is OpenRateTabsFragment.PageReadyListener) {
            fragment.onPageReady()
        }
    }
}
