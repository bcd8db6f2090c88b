/*
 * On each page selection, queues a ShowFragmentTask on the pager so the newly selected page's
 * fragment can reload.
 */
package app.openrate

import androidx.viewpager.widget.ViewPager

class PageChangeListener(
        val owner: WalletTabFragment
) : ViewPager.SimpleOnPageChangeListener() {

    override fun onPageSelected(number: Int) {
        owner.viewPager!!.post(ShowFragmentTask(owner, number))
    }
}
