package app.openrate

import androidx.viewpager.widget.ViewPager

/**
 * Listener which is added to the pager when its created
 * @param tabsFragment the parent
 */
class TabPageChangeListener(private val tabsFragment: OpenRateTabsFragment) : ViewPager.SimpleOnPageChangeListener() {

    /**
     * Covers every selection after the first; OpenRateTabsFragment posts the initial page itself.
     */
    override fun onPageSelected(position: Int) {
        // Post so the notification runs after the pager has handled the selection
        tabsFragment.viewPager!!.post(PageSelectRunnable(tabsFragment, position))
    }
}
