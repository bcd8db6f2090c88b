package app.ui.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * ViewPager adapter for a list of fragments and their page titles.
 *
 * @property fragments The fragments shown by the pager.
 * @property titles The page titles, in the same order as the fragments.
 */
class WalkthroughPagerAdapter(manager: FragmentManager, behavior: Int) : w.l.b.z_2(manager, behavior) {

    /**
     * getCount, getItem and getPageTitle all index by the same position, so both lists must be
     * filled in step.
     */
    val fragments = arrayListOf<Fragment>()
    val titles = arrayListOf<String>()
    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }
}
