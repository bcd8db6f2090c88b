/*
 * Refreshes each newly selected history page by posting a RefreshPostRunnable to the pager with
 * the selected position.
 */
package app.history.ui

import androidx.viewpager.widget.ViewPager

class HistoryPageListener(private val fragment: TabHistoryFragment) : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            fragment.viewPager?.post(RefreshPostRunnable(fragment, position))
        }

    }
