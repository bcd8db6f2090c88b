package app.openrate

import androidx.viewpager.widget.ViewPager

class PageChangeListener(
        val owner: WalletTabFragment
) : ViewPager.l() {

    /**
     * Queued on the pager rather than run inline, so it runs after the current call returns.
     */
    override fun E(number: Int) {
        owner.viewPager!!.post(ShowFragmentTask(owner, number))
    }
}
