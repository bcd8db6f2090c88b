/*
 * Hosts a two-page ViewPager with tabs: VehicleListFragment at index 0 and NewVehicleFragment at
 * index 1. Pages learn of selection through SelectPageTask, which is posted once for page 0 at
 * setup and then by PageChangeListener on each change, and it reaches only pages implementing
 * Selectable. Arguments pick the starting tab, and values from the activity's SharedViewModel
 * switch the pager to index 0.
 */
package app.vehicle.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import app.api.model.VehicleResponseHolder
import app.forms.AppConstants
import app.forms.SharedViewModel
import app.ui.base.NavigationFragment
import br.com.renvavex.mobfacil.R
import com.google.android.material.tabs.TabLayout
import w.l.b.z_2

class VehicleTabFragment : NavigationFragment() {

    private lateinit var tabLayout: TabLayout
    lateinit var viewPager: ViewPager
    lateinit var adapter: TabAdapter
    private lateinit var rootView: View
    var selectedTab: Int? = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            // getInt yields 0 when the key is absent, so the list tab is the default.
            selectedTab = bundle.getInt(AppConstants.POSITION_KEY)
        }
    }



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.fragment_tab_vehicle, container, false)
        viewPager = rootView.findViewById(R.id.container)
        tabLayout = rootView.findViewById(R.id.tabs)

        viewPager.apply {
            // getPageTitle reads titles by the same position, so each fragment and its title must
            // be added together and in the same order.
            adapter = TabAdapter(requireActivity().supportFragmentManager).also {
                val registerFragment = VehicleListFragment()
                val registerTitle = getString(R.string.register)

                it.mFragmentList.add(registerFragment)
                it.titles.add(registerTitle)

                val newRegisterFragment = NewVehicleFragment()
                val newRegisterTitle = getString(R.string.new_register)

                it.mFragmentList.add(newRegisterFragment)
                it.titles.add(newRegisterTitle)
                this@VehicleTabFragment.adapter = it
            }
            // With two pages, a limit of 2 keeps both fragments alive across swipes.
            offscreenPageLimit = 2
            // ViewPager reports no initial page to its listeners, so page 0 is notified by hand;
            // the posted task runs later on the UI thread.
            post(SelectPageTask(this@VehicleTabFragment, 0))
            addOnPageChangeListener(
                PageChangeListener(this@VehicleTabFragment)
            )
        }

        // setupWithViewPager builds tabs from the adapter titles; the custom views below replace
        // how tabs 0 and 1 look.
        rootView.findViewById<TabLayout>(R.id.tabs).setupWithViewPager(viewPager)

        val tabOne = LayoutInflater.from(requireContext()).inflate(R.layout.custom_tab, null) as TextView

        tabOne.text = getString(R.string.register)

        tabLayout.getTabAt(0)?.apply {
            customView = tabOne
        }

        val tabTwo = LayoutInflater.from(requireContext()).inflate(R.layout.custom_tab, null) as TextView
        tabTwo.text = getString(R.string.new_register)
        tabLayout.getTabAt(1)?.apply {
            customView = tabTwo
        }

        // The listener is attached by now, so a stored value other than 0 makes PageChangeListener
        // notify that page.
        selectedTab?.apply {
            viewPager.currentItem = this
        }

        // Activity scope shares vehicleList with the activity's other fragments, and LiveData
        // hands a new observer its latest value right after setup.
        val vehicleModel = ViewModelProvider(
            requireActivity()).get(SharedViewModel::class.java)

        // A vehicle picked elsewhere brings the list tab back to the front
        vehicleModel.vehicleList.observe(viewLifecycleOwner, Observer<Any> {val vehicleResponse = (it as VehicleResponseHolder)
            viewPager.currentItem = 0
            // Each value must be a VehicleResponseHolder or the cast above throws; it is then
            // handed on through setVehicleChoice.
            vehicleModel.setVehicleChoice(vehicleResponse)})
        return rootView
    }

    // Implemented by pages that react when their tab becomes the selected one
    interface Selectable {
        fun onSelected()
    }

    inner class TabAdapter(manager: FragmentManager) :
        z_2(manager, 0) {
        val mFragmentList = ArrayList<Fragment>()
        val titles = ArrayList<String>()

        override fun getCount(): Int {
            return mFragmentList.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }

        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }
    }

    override fun onViewCleanup() {}

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
