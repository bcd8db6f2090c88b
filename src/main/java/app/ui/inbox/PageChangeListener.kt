/*
 * On each page selection, posts a refresh for that index to the owner's pager, so it runs on a
 * later main-thread pass.
 */
package app.ui.inbox

import androidx.viewpager.widget.ViewPager

internal class PageChangeListener(private val owner: NotificationTabsFragment) :
    ViewPager.SimpleOnPageChangeListener() {
    override fun onPageSelected(i: Int) {
        owner.viewPager?.let {
            it.post(
                TabRefreshRunnable(
                    owner,
                    i
                )
            )
        }
    }
}
