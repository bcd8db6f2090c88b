/*
 * Refreshes the pager page at a given position when its fragment implements Refreshable, and
 * otherwise does nothing.
 */
package app.history.ui

import androidx.fragment.app.Fragment

class RefreshPostRunnable(private val fragment: TabHistoryFragment, private val position: Int) : Runnable {
        override fun run() {
            val f: Fragment = fragment.pagerAdapter!!.fragments[position]
            if (f is TabHistoryFragment.Refreshable) {
                f.refresh()
            }
        }

    }
