/*
 * Shows the wallet as a single Cards tab in a ViewPager whose adapter, WalletPagerAdapter, lives
 * on the child fragment manager. onCreateView builds the one-title list, wires the adapter to the
 * pager and TabLayout, resets the pager to page 0 on shared error messages and posts
 * WalletTabPostRunnable to notify page 0 after layout. onResume then replaces tab 0's view with a
 * custom TextView whose text depends on the flavor, so the label is reapplied on every resume.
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

class WalletTabsFragment : NavigationFragment() {
    private var viewPager: ViewPager? = null
    /**
     * Public so WalletTabPostRunnable can reach fragmentRefs; null until onCreateView finds the
     * ViewPager.
     */
    var pagerAdapter: WalletPagerAdapter? = null
    private var tabLayout: TabLayout? = null

    override fun onViewCleanup() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args: Bundle? = arguments
        if (args != null) {
            args.getInt(
                AppConstants.POSITION_KEY)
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
            val list: ArrayList<String> =
                ArrayList<String>()
            // One title makes getCount 1, so the pager only asks for page 0.
            list.add(getString(R.string.cards))
            // Pages are added to this fragment's child fragment manager.
            val manager: FragmentManager =
                childFragmentManager
            pagerAdapter = WalletPagerAdapter(
                manager, list
            )
            // Set up the ViewPager with the sections adapter.
            viewPager!!.adapter = pagerAdapter

            // Activity-scoped, so errorMessage is shared with the activity's other fragments;
            // viewLifecycleOwner removes the observer with this view.
            val sharedViewModel = ViewModelProvider(requireActivity())
                .get(SharedViewModel::class.java)

            // Go back to the first tab whenever an error message is posted
            sharedViewModel.errorMessage
                .observe(viewLifecycleOwner, WalletPagerResetObserver(viewPager!!))
            // Runs after the pending layout, when page 0 has normally been instantiated and
            // recorded in fragmentRefs.
            viewPager!!.post(
                WalletTabPostRunnable(this, 0)
            )
            tabLayout?.setupWithViewPager(viewPager)
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Replaces any custom view set on an earlier resume; the inflated custom_tab root must be
        // a TextView for the cast to succeed.
        if (BuildConfig.FLAVOR == "santos") {
            val tabLayoutCashless =
                LayoutInflater.from(requireActivity()).inflate(R.layout.custom_tab, null) as TextView
            tabLayoutCashless.text = getString(R.string.meios_pagamento)
            if (tabLayout != null) {
                tabLayout!!.getTabAt(0)?.customView = tabLayoutCashless
            }
        } else {
            val tabLayoutCredit =
                LayoutInflater.from(context).inflate(R.layout.custom_tab, null) as TextView
            tabLayoutCredit.text = getString(R.string.cards)
            if (tabLayout != null) {
                tabLayout!!.getTabAt(0)?.customView = tabLayoutCredit
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface TabReadyListener {
        fun onTabsReady()
    }

    inner class WalletPagerAdapter(
        manager: FragmentManager,
        mFragmentTitleList: ArrayList<String>
    ) : FragmentPagerAdapter(manager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * The same list object passed in from onCreateView.
         */
        var TITLES: ArrayList<String> = mFragmentTitleList

        /**
         * Every position yields a new CreditCardFragment; this runs only when the manager holds no
         * fragment for that position yet.
         */
        override fun getItem(position: Int): Fragment {

            val fragment: Fragment
            when (position) {
                0 -> {
                    fragment = CreditCardFragment()

                }
                else -> {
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
         * Weak references keyed by position, so the map does not keep destroyed pages alive.
         */
        val fragmentRefs =
            SparseArray<WeakReference<Fragment>>()

        override fun instantiateItem(container: ViewGroup, i: Int): Any {
            val fragment = super.instantiateItem(container, i) as Fragment
            // Recorded even when super reuses an existing fragment.
            fragmentRefs.put(i, WeakReference(fragment))
            return fragment
        }

        override fun destroyItem(container: ViewGroup, i: Int, obj: Any) {
            // Cleared before super detaches the page so later lookups find no entry.
            fragmentRefs.remove(i)
            super.destroyItem(container, i, obj)
        }

    }

}
