/*
 * Hosts the open-rates screen as a one-tab ViewPager whose page is an OpenRateFragment.
 * onCreateView builds the pager adapter from one title and posts a ready notice for page 0. It
 * then registers TabPageChangeListener for later selections and links the TabLayout before
 * replacing the first tab with a custom title view. The adapter keeps weak references to live page
 * fragments, which PageSelectRunnable reads to notify a page that implements PageReadyListener.
 */
package app.openrate

import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.ui.base.NavigationFragment
import br.com.renvavex.mobfacil.R
import com.google.android.material.tabs.TabLayout
import java.lang.ref.WeakReference

class OpenRateTabsFragment : NavigationFragment() {

    var tabLayout: TabLayout? = null
    var viewPager: ViewPager? = null
    var pagerAdapter: TabPagerAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        return inflater.inflate(R.layout.fragment_tab_open_rate, container, false).apply {
            viewPager = findViewById(R.id.container)
            tabLayout = findViewById(R.id.tabs)

            viewPager?.apply {

                // A one-element title list gives the pager exactly one page and one tab.
                arrayListOf(getString(R.string.cards)).let {
                    pagerAdapter = TabPagerAdapter(childFragmentManager, it)
                    adapter = pagerAdapter
                }

                // Report the first page once the pager has been laid out, then every page change
                offscreenPageLimit = 1
                // Posting defers the page-0 notice until the pager has created its first fragment,
                // so that fragmentRefs can already hold it.
                this@OpenRateTabsFragment.viewPager!!.post(PageSelectRunnable(this@OpenRateTabsFragment, 0))
                addOnPageChangeListener(TabPageChangeListener(this@OpenRateTabsFragment))

                // setupWithViewPager rebuilds the tabs from the adapter titles, so the custom tab
                // view below has to be set after this call.
                with (this@OpenRateTabsFragment) { tabLayout?.setupWithViewPager(this@apply) }
            }

            // Custom view for the first tab's title
            LayoutInflater.from(activity)
                    .inflate(R.layout.custom_tab, null).run { this as TextView }
                    .apply { text = getString(R.string.tarifa) }
                    .also { view -> tabLayout?.getTabAt(0)?.customView = view }
        }
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the selected page is resumed, so
     * OpenRateFragment.onResume and its load run for the visible page.
     */
    inner class TabPagerAdapter(fragmentManager: FragmentManager, private var titles: ArrayList<String>)
        : FragmentPagerAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * Weak references let destroyed or collected fragments drop out, so a lookup by position
         * can yield null.
         */
        val fragmentRefs = SparseArray<WeakReference<Fragment>>()

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            fragmentRefs.remove(position)
            super.destroyItem(container, position, obj)
        }

        override fun getCount(): Int {
            return titles.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position) as Fragment
            fragmentRefs.put(position, WeakReference(fragment))
            return fragment
        }

        /**
         * Each position yields a new OpenRateFragment; the pager calls this only when it finds no
         * existing fragment for that position.
         */
        override fun getItem(position: Int): Fragment = when(position) {
            0 -> OpenRateFragment()
            else -> OpenRateFragment()
        }
    }

    /**
     * A convenience interface to set needs update on fragments
     */
    interface PageReadyListener {
        fun onPageReady()
    }

    override fun onViewCleanup() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
