/*
 * Shows history as swipeable tabs whose set depends on the build flavor and, for two flavors, on
 * the MY_FRAGMENT intent extra. onCreate fills TabPagerAdapter with fragments and titles, attaches
 * it to the ViewPager, and binds the TabLayout to the pager. It then replaces each generated tab
 * with a custom TextView. A SharedViewModel scoped to this activity feeds vehicle list updates
 * back, and each one resets the pager to the first page. Up and home both close the activity.
 */
package br.com.renvavex.plataformamobc.ui.activities.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import app.forms.SharedViewModel
import app.ui.base2.BaseActivity
import app.tabhistory.ShowFragmentRunnable
import app.tabhistory.TabHistoryPageChangeListener
import app.history.ui.PurchaseHistoryFragment
import app.history.ui.PurchaseHistoryFragment2
import app.history.ui.UsageFragment
import app.history.ui.UsageHistoryFragment
import br.com.renvavex.mobfacil.BuildConfig
import br.com.renvavex.mobfacil.R
import com.google.android.material.tabs.TabLayout

class TabHistoryActivity : BaseActivity() {
    private var tabLayout: TabLayout? = null
    var pagerAdapter: TabPagerAdapter? = null
    private var tag: String? = ""
    lateinit var rootView: View

    companion object {
        const val DEFAULT_TAB = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_tab_history)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // Only read in the bicicletar and marica flavors. Any value other than
        // TabUsageBikeStationFragment, including a missing extra, leads to the purchases tab.
        tag = intent.getStringExtra("MY_FRAGMENT")

        tabLayout = findViewById(R.id.tabs)
        val viewPager = findViewById<ViewPager>(R.id.vp_container)
        // With this behavior only the visible page reaches the resumed state, and the page beside
        // it stays at most started.
        pagerAdapter = TabPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)

        // Default flavors get two tabs, usage then purchases. bicicletar and marica get exactly
        // one, chosen by the extra.
        if (BuildConfig.FLAVOR != "bicicletar" && BuildConfig.FLAVOR != "marica") {
            pagerAdapter?.addFragment(UsageFragment(), getString(R.string.tab_utilization))
            pagerAdapter?.addFragment(PurchaseHistoryFragment(), getString(R.string.tab_purchases))
        } else {
            if (tag == "TabUsageBikeStationFragment") {
                pagerAdapter?.addFragment(UsageHistoryFragment(), getString(R.string.tab_utilization))
            } else {
                pagerAdapter?.addFragment(PurchaseHistoryFragment2(), getString(R.string.tab_purchases))
            }
        }
        viewPager.adapter = pagerAdapter
        // Keeps up to two pages on each side of the current one, so with at most two pages none is
        // torn down while swiping.
        viewPager.offscreenPageLimit = 2

        // Queued on the pager's message queue, so it runs after the rest of onCreate has finished
        // rather than immediately.
        findViewById<ViewPager>(R.id.vp_container).post(ShowFragmentRunnable(this, DEFAULT_TAB))
        viewPager.addOnPageChangeListener(TabHistoryPageChangeListener(this))
        // Creates one tab per adapter page from getPageTitle. The custom views below must be
        // assigned after this call, because it rebuilds the tabs.
        findViewById<TabLayout>(R.id.tabs).setupWithViewPager(findViewById<ViewPager>(R.id.vp_container))
        val viewTab1 = LayoutInflater.from(this).inflate(R.layout.custom_tab, null, false) as TextView
        if (BuildConfig.FLAVOR != "bicicletar" && BuildConfig.FLAVOR != "marica") {
            viewTab1.text = getString(R.string.tab_utilization)
            tabLayout?.getTabAt(0)?.run {
                customView = viewTab1
            }

            val viewTab2 = LayoutInflater.from(this).inflate(R.layout.custom_tab, null, false) as TextView
            viewTab2.text = getString(R.string.tab_purchases)
            tabLayout?.getTabAt(1)?.run {
                customView = viewTab2
            }
        } else {
            // Single-tab flavors label their only tab by the same rule that picked its fragment.
            viewTab1.text = if (tag == "TabUsageBikeStationFragment") getString(R.string.tab_utilization) else getString(R.string.tab_purchases)
            tabLayout?.getTabAt(0)?.run {
                customView = viewTab1
            }
        }

        // Each emitted vehicle list first jumps the pager to page 0, then hands the value to
        // setVehicleChoice.
        ViewModelProvider(this)[SharedViewModel::class.java].run {
            vehicleList.observe(this@TabHistoryActivity) {
                findViewById<ViewPager>(R.id.vp_container).currentItem = 0
                setVehicleChoice(it)
            }
        }
    }

    override fun onNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            this.finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    interface TabRefreshListener {
        fun onRefresh()
    }

    /**
     * Keeps fragments and titles in two parallel lists that addFragment fills together, so index i
     * of each belongs to the same page. addFragment itself does not notify the pager, so pages are
     * meant to be added before the adapter is set.
     */
    inner class TabPagerAdapter(fm: FragmentManager, behavior: Int) : FragmentPagerAdapter(fm, behavior) {
        private val fragments = ArrayList<Fragment>()
        private val titles = ArrayList<String>()
        /**
         * Returns the backing list itself, not a copy, so changes made through it also change what
         * getItem returns.
         */
        val mFragmentList get() = fragments

        override fun getCount(): Int {
            return fragments.size
        }
        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }
        fun addFragment(fragment: Fragment, title: String) {
            fragments.add(fragment)
            titles.add(title)
        }
    }
}
