/*
 * On page selection, posts a SelectPageTask to the pager, so the newly selected page's fragment
 * gets onSelected afterwards.
 */
package app.vehicle.list

import androidx.viewpager.widget.ViewPager

class PageChangeListener(private val owner: VehicleTabFragment) : ViewPager.SimpleOnPageChangeListener() {
    override fun onPageSelected(position: Int) {
        owner.viewPager.post(
            SelectPageTask(
                owner,
                position
            )
        )
    }
}
