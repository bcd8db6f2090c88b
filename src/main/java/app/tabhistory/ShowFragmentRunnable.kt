/*
 * Refreshes the tab fragment at one position. It takes the fragment from the activity's pager
 * adapter and calls onRefresh only if that fragment implements TabRefreshListener; other fragments
 * are left alone.
 */
package app.tabhistory

import br.com.renvavex.plataformamobc.ui.activities.history.TabHistoryActivity

class ShowFragmentRunnable(private val activity: TabHistoryActivity, private val position: Int) : Runnable {

    override fun run() {
        // Throws NullPointerException if the activity has no pager adapter yet.
        val pagerAdapter = activity.pagerAdapter!!
        // A position outside mFragmentList throws IndexOutOfBoundsException.
        val currentFragment = pagerAdapter.mFragmentList[position]
        if (currentFragment is TabHistoryActivity.TabRefreshListener) {
            val currentListener = currentFragment as TabHistoryActivity.TabRefreshListener
            currentListener.onRefresh()
        }
    }

}
