package app.ui.adapters

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.walkthrough.WalkthroughFragment
import app.walkthrough2.WalkthroughPage

/**
 * ViewPager adapter for the walkthrough pages.
 *
 * @constructor Takes the fragment manager, the context and the pages to show.
 */
class WalkthroughPagerAdapter2(fragmentManager: FragmentManager, private val context: Context, private val walkthroughEnum: ArrayList<WalkthroughPage>)
    : w.l.b.w_2(fragmentManager, 1) {

    /**
     * One page per entry passed in, duplicates included.
     */
    override fun getCount(): Int {
        return walkthroughEnum.count()
    }

    /**
     * A WalkthroughFragment for the page at this position, which it reads from "welcome".
     */
    override fun getItem(position: Int): Fragment {
        return WalkthroughFragment().apply {
            arguments = Bundle().apply { putInt("welcome", walkthroughEnum[position].pageNumber) }
        }
    }
}
