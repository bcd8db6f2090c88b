/*
 * Hosts a one-tab ViewPager whose pages are TicketFragments and asks the visible page to reload.
 * The adapter records each created page in fragmentRefs; ShowFragmentTask reads that map, and is
 * queued both right after setup for page 0 and by PageChangeListener on every later selection.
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
import androidx.viewpager.widget.ViewPager
import app.ui.base.NavigationFragment
import br.com.renvavex.mobfacil.R
import com.google.android.material.tabs.TabLayout
import java.lang.ref.WeakReference
import w.l.b.z_2

class WalletTabFragment : NavigationFragment() {

    /**
     * Set in onCreateView; ShowFragmentTask reads fragmentRefs through this field and does nothing
     * while it is null.
     */
    var adapter: TabPagerAdapter? = null

    /**
     * Read with !! by PageChangeListener, so selections must only arrive after onCreateView has
     * set it.
     */
    var viewPager: ViewPager? = null
    var tabLayout: TabLayout? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.fragment_tab_wallet, container, false)

        viewPager = view.findViewById(R.id.container) as ViewPager?
        tabLayout = view.findViewById(R.id.tabs) as TabLayout?
        val pager = viewPager!!

        // One title means getCount returns 1, so the pager shows a single page at position 0.
        val titles = arrayListOf(getString(R.string.cards))
        adapter = TabPagerAdapter(requireActivity().supportFragmentManager, titles)
        pager.adapter = adapter
        pager.offscreenPageLimit = 1


        // Reload the first page once the pager is laid out
        viewPager!!.post(ShowFragmentTask(this, 0))
        pager.addOnPageChangeListener(PageChangeListener(this))

        // Builds tabs from the adapter's titles; it must run before getTabAt(0), which otherwise
        // returns null and fails the !!.
        tabLayout?.setupWithViewPager(viewPager)

        // The custom view replaces the tab's adapter title with the tarifa string.
        val tabTwo = LayoutInflater.from(activity).inflate(R.layout.custom_tab, null) as TextView
        tabTwo.text = getString(R.string.tarifa)
        tabLayout!!.getTabAt(0)!!.customView = tabTwo

        return view
    }

    override fun onViewCleanup() {

    }


    inner class TabPagerAdapter(
            fm: FragmentManager,
            var titles: ArrayList<String>
    ) : z_2(fm, 1) {

        /**
         * Weak references keyed by position, so this map never keeps a page alive; entries are
         * added in instantiateItem and removed in destroyItem.
         */
        val fragmentRefs = SparseArray<WeakReference<Fragment>>()

        override fun getCount(): Int {
            return titles.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return titles[position]
        }

        /**
         * Caches every fragment the pager obtains from super, not only ones built by getItem, so
         * ShowFragmentTask can find it.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {

            val fragment = super.instantiateItem(container, position) as Fragment

            fragmentRefs.put(position, WeakReference(fragment))

            return fragment
        }

        /**
         * The entry is dropped before the page is destroyed so no lookup returns a page being
         * removed.
         */
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            fragmentRefs.remove(position)
            super.destroyItem(container, position, obj)
        }

        override fun getItem(position: Int): Fragment {
            // Both branches return a new TicketFragment; with one title only position 0 is
            // requested.
            when (position) {
                0 -> {
                    return TicketFragment()
                }
                else -> {
                    return TicketFragment()
                }

            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Pages implement this to be refreshed when they are shown.
     */
    interface Reloadable {
        fun reload();
    }
}
