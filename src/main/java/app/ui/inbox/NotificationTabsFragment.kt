/*
 * Hosts a ViewPager whose only page is an InboxFragment, titled from the stored screen language
 * named BUTTON_MESSAGES, and binds it to a TabLayout with a custom header view. Refreshing works
 * by a hand-off. After creation and on every page selection, a TabRefreshRunnable is posted to the
 * pager, reads that page from pagerAdapter and calls refresh() when the page implements
 * Refreshable. For that reason viewPager and pagerAdapter stay public.
 */
package app.ui.inbox

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.contracts.AppComponent as DaggerAppComponent
import app.model.ScreenLanguages
import app.models.AppModule
import app.prefs.AppPreferences
import app.ui.base.NavigationFragment
import br.com.renvavex.mobfacil.R
import com.google.android.material.tabs.TabLayout

class NotificationTabsFragment : NavigationFragment() {

    /**
     * Pages that implement this get refresh() each time they become the selected page.
     */
    interface Refreshable {
        fun refresh()
    }

    var viewPager: ViewPager? = null
    private var tabLayout: TabLayout? = null

    private var container: ViewGroup? = null

    var pagerAdapter: TabsPagerAdapter? = null


    lateinit var appPreferenceHelper: AppPreferences

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        appPreferenceHelper = DaggerAppComponent.builder()
            .appModule(AppModule(context))
            .build()
            .appPreferences()

        val fragmentView = inflater.inflate(R.layout.fragment_tab_notification, container, false)
        viewPager = fragmentView.findViewById(R.id.container)
        tabLayout = fragmentView.findViewById(R.id.tabs)
        viewPager?.let { pager ->
            val screenLanguages: ScreenLanguages? = appPreferenceHelper.screenLanguages?.find {
                it.name == "BUTTON_MESSAGES"
            }
            // With this behavior, only the page on screen is moved to the resumed state; the other
            // pages stay started.
            pagerAdapter = TabsPagerAdapter(
                childFragmentManager,
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
            )
            pagerAdapter?.addFragment(InboxFragment(), screenLanguages?.title ?: "")
            pager.adapter = pagerAdapter
            // Keeps up to two pages on each side of the current one alive.
            pager.offscreenPageLimit = 2


            // Position 0 is refreshed once by hand because the listener added next only reports
            // later selections.
            pager.post(TabRefreshRunnable(this, 0))
            pager.addOnPageChangeListener(PageChangeListener(this))
            // Tabs are created from the adapter's titles here, so tab 0 exists before the custom
            // header is set below.
            fragmentView.findViewById<TabLayout>(R.id.tabs).setupWithViewPager(pager)
        }
        this.container = container
        //Custom tab header
        val tab = LayoutInflater.from(activity).inflate(R.layout.custom_tab, this.container, false) as TextView
        // The header text comes from a string resource and is shown in place of the adapter title.
        tab.text = getString(R.string.avises)
        tabLayout?.getTabAt(0)?.let {
            it.customView = tab
        }

        return fragmentView
    }

    override fun onViewCleanup() {

    }

    /**
     * Fragments and titles are parallel lists tied by index, filled only through addFragment.
     */
    inner class TabsPagerAdapter(manager: FragmentManager, behavior: Int) : FragmentPagerAdapter(manager, behavior) {

        private val fragments = ArrayList<Fragment>()
        private val titles = ArrayList<String>()

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        /**
         * FragmentPagerAdapter may return a fragment that the FragmentManager already holds
         * instead of the one in the list, for example after recreation. Storing it keeps getItem,
         * which TabRefreshRunnable uses, pointing at the instance on screen.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position) as Fragment
            fragments[position] = fragment
            return fragment
        }

        override fun getPageTitle(position: Int): CharSequence {
            return titles[position]
        }

        fun addFragment(fragment: Fragment, title: String) {
            fragments.add(fragment)
            titles.add(title)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
