/*
 * When a history tab is selected, it queues a refresh of that tab's fragment on the activity's
 * ViewPager.
 */
package app.tabhistory

import androidx.viewpager.widget.ViewPager
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.history.TabHistoryActivity

class TabHistoryPageChangeListener(private val activity: TabHistoryActivity) : ViewPager.SimpleOnPageChangeListener() {

    override fun onPageSelected(position: Int) {
        val viewPager = activity.findViewById<ViewPager>(R.id.vp_container)
        // The refresh runs later from the view's message queue, not inside the page-change
        // callback; the pager is looked up by id on every selection.
        viewPager.post(ShowFragmentRunnable(activity, position))
    }

}
