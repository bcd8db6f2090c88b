/*
 * Builds a wallet screen of one or two tabs whose titles, page fragments and custom tab views
 * depend on the build flavor and on walletType from the arguments. onCreate stores walletType.
 * onCreateView picks the titles, creates CityPagerAdapter on the child fragment manager, wires it
 * to the ViewPager and TabLayout, then replaces the tab views. The adapter's getItem repeats the
 * same flavor checks, so titles and pages must be kept in step by hand. The adapter keeps weak
 * references to live pages, which CityTabPostRunnable reads after layout to notify page 0, and an
 * error-message observer returns the pager to page 0.
 */
package app.cards.ui

import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import app.forms.AppConstants
import app.forms.SharedViewModel
import app.ui.base.NavigationFragment
import br.com.renvavex.mobfacil.BuildConfig
import br.com.renvavex.mobfacil.R
import com.google.android.material.tabs.TabLayout
import java.lang.ref.WeakReference

class CityWalletTabsFragment : NavigationFragment() {
    private var viewPager: ViewPager? = null
    var pagerAdapter: CityPagerAdapter? = null
    private var tabLayout: TabLayout? = null
    /**
     * Stays 0 without arguments or key; the value 14 switches page 0 to the general page and
     * changes its tab text.
     */
    private var walletType = 0

    private var tabTitles = ArrayList<String>()

    override fun onViewCleanup() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args: Bundle? = arguments
        if (args != null) {
            walletType = args.getInt(AppConstants.POSITION_KEY)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView: View = inflater.inflate(R.layout.fragment_tab_wallet, container, false)

        viewPager = rootView.findViewById<View>(R.id.container) as ViewPager?
        tabLayout = rootView.findViewById<View>(R.id.tabs) as TabLayout?

        if (viewPager != null) {
            // One title for santos, saojosedoscampos, bicicletar and marica, two elsewhere; the
            // title count is the adapter's page count, so these branches decide whether page 1
            // exists.
            tabTitles = if (BuildConfig.FLAVOR == "santos") {
                arrayListOf(getString(R.string.meios_pagamento))
            } else if (BuildConfig.FLAVOR == "saojosedoscampos") {
                if (walletType == 14) {
                    arrayListOf(getString(R.string.general))
                } else {
                    arrayListOf(getString(R.string.cards))
                }
            } else if (BuildConfig.FLAVOR == "bicicletar" || BuildConfig.FLAVOR == "marica") {
                arrayListOf(getString(R.string.cards))
            } else {
                arrayListOf(getString(R.string.general), getString(R.string.cards))
            }

            // Pages are added to this fragment's child fragment manager.
            val manager: FragmentManager = childFragmentManager
            pagerAdapter = CityPagerAdapter(manager, tabTitles)
            // Set up the ViewPager with the sections adapter.

            viewPager!!.adapter = pagerAdapter

            // Activity-scoped, so errorMessage is shared with the activity's other fragments;
            // observing with viewLifecycleOwner drops the observer when this view is destroyed, so
            // a recreated view adds no second one.
            val sharedViewModel =
                ViewModelProvider(requireActivity()).get(SharedViewModel::class.java)

            // Go back to the first tab whenever an error message is posted
            sharedViewModel.errorMessage.observe(viewLifecycleOwner, CityPagerResetObserver(viewPager!!))

            // Posted so it runs after the pending layout, when page 0 has normally been
            // instantiated and recorded in fragmentRefs; if not, the runnable finds nothing.
            viewPager!!.post(CityTabPostRunnable(this, 0))

            // Creates one tab per page titled from getPageTitle; the custom views below need these
            // tabs to exist.
            tabLayout?.setupWithViewPager(viewPager)
        }

        // Each custom_tab root is inflated without a parent and cast to TextView, so it must be a
        // TextView or the cast throws.
        if (BuildConfig.FLAVOR == "santos") {
            val tabLayoutCredit =
                LayoutInflater.from(requireActivity()).inflate(R.layout.custom_tab, null)
            val textCredit = tabLayoutCredit as TextView
            textCredit.text = getString(R.string.meios_pagamento)
            if (tabLayout != null) {
                tabLayout!!.getTabAt(0)?.customView = textCredit
            }
        } else if (BuildConfig.FLAVOR == "bicicletar" || BuildConfig.FLAVOR == "marica") {
            val tabLayoutCredit =
                LayoutInflater.from(requireActivity()).inflate(R.layout.custom_tab, null)
            val textCredit = tabLayoutCredit as TextView
            textCredit.text = getString(R.string.cards)
            if (tabLayout != null) {
                tabLayout!!.getTabAt(0)?.customView = textCredit
            }
        } else {
            // For saojosedoscampos only one tab exists, so getTabAt(1) returns null and the second
            // view is never attached.
            val tabLayoutCredit =
                LayoutInflater.from(context).inflate(R.layout.custom_tab, null)
            val textCredit = tabLayoutCredit as TextView
            // The custom view replaces the title text: saldo for walletType 14, otherwise cards for
            // saojosedoscampos and general elsewhere.
            textCredit.text = if (walletType == 14) getString(R.string.saldo)
                else if (BuildConfig.FLAVOR == "saojosedoscampos") getString(R.string.cards)
                else getString(R.string.general)
            if (tabLayout != null) {
                tabLayout!!.getTabAt(0)?.customView = textCredit
            }
            val tabLayoutCreditCard =
                LayoutInflater.from(context).inflate(R.layout.custom_tab, null)
            val textCreditCard = tabLayoutCreditCard as TextView
            textCreditCard.text = getString(R.string.cards)
            if (tabLayout != null) {
                tabLayout!!.getTabAt(1)?.customView = textCreditCard
            }
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface CityTabReadyListener {
        fun onTabsReady()
    }

    /**
     * Inner so getItem can read walletType; with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the
     * visible page is resumed, others stop at started.
     */
    inner class CityPagerAdapter(
        manager: FragmentManager,
        mFragmentTitleList: ArrayList<String>
    ) : FragmentPagerAdapter(manager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        var TITLES: ArrayList<String> = mFragmentTitleList

        /**
         * Called only when the manager holds no page for this position. Example: santos with
         * walletType 14 gives GeneralTabFragment with position 14, while its tab still reads
         * meios_pagamento.
         */
        override fun getItem(position: Int): Fragment {
            val fragment: Fragment
            when (position) {
                0 -> {
                    if (BuildConfig.FLAVOR == "santos" || BuildConfig.FLAVOR == "saojosedoscampos") {
                        if (walletType == 14) {
                            fragment = GeneralTabFragment()
                            val bundle = Bundle()
                            bundle.putInt("position", walletType)
                            fragment.arguments = bundle
                        } else {
                            fragment = CreditCardFragment()
                        }
                    } else if (BuildConfig.FLAVOR == "bicicletar" || BuildConfig.FLAVOR == "marica") {
                        fragment = CreditCardFragment()
                    } else {
                        fragment = GeneralTabFragment()
                        val bundle = Bundle()
                        bundle.putInt("position", walletType)
                        fragment.arguments = bundle
                    }
                }
                else -> {
                    // Reached only for position 1, which exists only in the default flavor's
                    // two-title list.
                    fragment = CreditCardFragment()
                }
            }
            return fragment
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return TITLES[position]
        }

        override fun getCount(): Int {
            return TITLES.size
        }

        /**
         * Keyed by position; weak references keep this map from holding destroyed pages alive.
         */
        val fragmentRefs =
            SparseArray<WeakReference<Fragment>>()

        override fun instantiateItem(container: ViewGroup, i: Int): Any {
            val fragment = super.instantiateItem(container, i) as Fragment
            // Recorded even when super returns an existing fragment, so the entry tracks the live
            // page at i.
            fragmentRefs.put(i, WeakReference(fragment))
            return fragment
        }

        override fun destroyItem(container: ViewGroup, i: Int, obj: Any) {
            // Cleared before super detaches the page, so later lookups find no entry.
            fragmentRefs.remove(i)
            super.destroyItem(container, i, obj)
        }
    }
}
