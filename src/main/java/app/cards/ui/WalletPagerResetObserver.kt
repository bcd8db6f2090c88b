/*
 * Sends the wrapped ViewPager back to page 0 on every observed value, null included.
 */
package app.cards.ui

import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager

class WalletPagerResetObserver(private val viewPager: ViewPager) : Observer<String> {
    override fun onChanged(t: String?) {
        viewPager.currentItem = 0
    }
}
