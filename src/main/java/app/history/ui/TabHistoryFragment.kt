/*
 * Builds a tabbed history screen whose ViewPager pages all come from an adapter filled before it
 * is attached. A flavor-string check decides whether two tabs are shown, or one tab picked by the
 * MY_FRAGMENT argument. The pager and adapter are exposed as fields so that HistoryPageListener
 * and RefreshPostRunnable can find the page at a position and refresh it when it is selected, and
 * page 0 right after setup. An activity-scoped VehicleViewModel sends the pager back to the first
 * tab on each vehicle list update.
 */
package app.history.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import app.api.model.VehicleResponseHolder
import app.forms.VehicleViewModel
import app.ui.base.NavigationFragment
import br.com.renvavex.mobfacil.R
import com.google.android.material.tabs.TabLayout

class TabHistoryFragment : NavigationFragment() {

    /**
     * Read by HistoryPageListener to post refreshes, and null until onCreateView assigns it.
     */
    @JvmField var viewPager: ViewPager? = null
    @JvmField var tabLayout: TabLayout? = null
    /**
     * RefreshPostRunnable reads its fragment list, so this must be set before any refresh is
     * posted.
     */
    @JvmField var pagerAdapter: TabPagerAdapter? = null
    /**
     * Stays "" when there are no arguments, and becomes null when the arguments lack the
     * MY_FRAGMENT key.
     */
    @JvmField var tabName: String? = ""
    @JvmField var rootView: View? = null
    @JvmField var container: ViewGroup? = null

    override fun onCreateView(inflater: LayoutInflater, c: ViewGroup?, bundle: Bundle?): View {
        // Kept as the parent for inflating the custom tab views below.
        this.container = c
        rootView = inflater.inflate(R.layout.fragment_tab_history, c, false)
        val rootView = this.rootView!!
        viewPager = rootView.findViewById<ViewPager>(R.id.vp_container)
        this.tabLayout = rootView.findViewById<TabLayout>(R.id.tabs)
        rootView.findViewById<Toolbar>(R.id.toolbar).visibility = View.GONE

        viewPager?.let {
          arguments?.let { args -> tabName = args.getString("MY_FRAGMENT") }
          // With this behavior only the visible page is resumed, and the other attached pages stay
          // started.
          pagerAdapter = TabPagerAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
            // bike flavors show a single tab chosen by the MY_FRAGMENT argument
            ("mainflavor" !in arrayOf("bikeflavor", "cityflavor")).also { notBike ->
              if (notBike){
                // When the flavor string is not one of the two listed names, both tabs are added,
                // and otherwise tabName picks a single page.
                pagerAdapter!!.addFragment(UsageFragment(), getString(R.string.tab_utilization))
                pagerAdapter!!.addFragment(PurchaseHistoryFragment(), getString(R.string.tab_purchases))
              } else if (tabName == "TabUsageBikeStationFragment"){
                pagerAdapter!!.addFragment(UsageHistoryFragment(), getString(R.string.tab_utilization))
              } else {
                pagerAdapter!!.addFragment(PurchaseHistoryFragment2(), getString(R.string.tab_purchases))
              }
            }
          // addFragment does not notify the pager, so every page is added before the adapter is
          // set here.
          it.setAdapter(pagerAdapter)
          // With at most two pages, a limit of 2 keeps every page attached while the user switches
          // tabs.
          it.setOffscreenPageLimit(2)
          // The page listener is registered only after this, so the first page gets its initial
          // refresh from this posted runnable.
          viewPager?.post(RefreshPostRunnable(this, 0))
          it.addOnPageChangeListener(HistoryPageListener(this))
        }
        // Creates one tab per adapter page, labeled by getPageTitle, and the custom views below
        // then replace those tabs' content.
        rootView.findViewById<TabLayout>(R.id.tabs).setupWithViewPager(viewPager)

        val tabOne = LayoutInflater.from(this.requireContext()).inflate(R.layout.custom_tab, container, false) as TextView
        if ("mainflavor" !in arrayOf("bikeflavor", "cityflavor")){
          tabOne.text = getString(R.string.tab_utilization)
          tabLayout?.getTabAt(0)?.apply {
            customView = tabOne
          }

          val tabTwo = LayoutInflater.from(this.requireContext()).inflate(R.layout.custom_tab, container, false) as TextView
          tabTwo.text = getString(R.string.tab_purchases)
          tabLayout?.getTabAt(1)?.apply {
            customView = tabTwo
          }
        } else {
          // While tabName is still "", the single tab gets the usage label, and any other value,
          // null included, gets the purchases label.
          if (tabName == "") tabOne.setText(getString(R.string.tab_utilization)) else tabOne.setText(getString(R.string.tab_purchases))
          tabLayout?.getTabAt(0)?.apply {
            customView = tabOne
          }
        }

      // Scoped to the activity, so other fragments of that activity share this instance.
      val viewModel = ViewModelProvider(requireActivity()).get(VehicleViewModel::class.java)
      viewModel.vehicleList.observe(viewLifecycleOwner, Observer<VehicleResponseHolder> { item ->
        viewPager!!.currentItem = 0
        viewModel.setVehicleChoice(item)
      })

        return rootView
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onViewCleanup() {}

    /**
     * Pages implementing this are refreshed by RefreshPostRunnable when they are selected, and
     * other pages are skipped.
     */
    interface Refreshable {
        fun refresh()
    }

    inner class TabPagerAdapter(manager: FragmentManager, behavior: Int): FragmentPagerAdapter(manager, behavior){
        /**
         * Parallel to titles, because addFragment appends to both, so index i in each list refers
         * to the same page.
         */
        val fragments: MutableList<Fragment> = ArrayList<Fragment>()
        val titles: MutableList<String> = ArrayList<String>()

        override fun getCount(): Int {
           return fragments.size
        }

        /**
         * Returns the stored instance, and FragmentPagerAdapter asks for it only when no fragment
         * for that position is already attached.
         */
        override fun getItem(index: Int): Fragment {
            return fragments[index]
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles.get(position)
        }

        fun addFragment(fragment: Fragment, title: String) {
            fragments.add(fragment)
            titles.add(title)
        }
    }

}
