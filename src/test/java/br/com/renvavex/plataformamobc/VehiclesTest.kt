/*
 * Covers registering, refusing, removing and picking vehicles for the account of tok-ana-1001,
 * which starts with the single plate ABC1D23 on the gateway. vehicleScreen logs in, waits for
 * MainActivity and calls openVehicles. openVehicles selects the options tab, waits for the
 * OptionsFragment's view, hands it an Option with id 0 and waits for the VehicleTabFragment. That
 * tab's adapter holds the list at position 0 and the new-vehicle form at position 1. Results are
 * checked against the gateway's vehicles, saved preferences, the activity's VehicleViewModel and
 * the park map's vehicle pager.
 */
package br.com.renvavex.plataformamobc

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.forms.AppConstants
import app.forms.VehicleViewModel
import app.map.MapFragment
import app.model.Option
import app.model.Vehicle
import app.parking.model.ParkingVehicle
import app.ui.dialog.RemovePlateDialog
import app.ui.options.OptionsFragment
import app.vehicle.list.NewVehicleFragment
import app.vehicle.list.VehicleListFragment
import app.vehicle.list.VehicleTabFragment
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.buyrate.ConfirmBuyZaeActivity
import br.com.renvavex.plataformamobc.ui.activities.main.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.card.MaterialCardView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/**
 * Vehicles (issue 9, jobs 18-20). This flavor's option grid hides the vehicles entry (id 0), so the
 * test taps that entry of the app's OptionsFragment as the grid would.
 */
@RunWith(RobolectricTestRunner::class)
class VehiclesTest {

    /**
     * Stores the login and launches, so a test calls it once; later reopenings of the vehicle
     * screen go through openVehicles.
     */
    private fun AppHost.vehicleScreen(): Pair<MainActivity, VehicleTabFragment> {
        storeLogin("tok-ana-1001")
        launch()
        val main = runUntilScreen(MainActivity::class.java)
        return main to openVehicles(main)
    }

    private fun AppHost.openVehicles(main: MainActivity): VehicleTabFragment {
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.nav_option
        lateinit var options: OptionsFragment
        // check throws IllegalStateException if runUntil gives up. options is set inside the
        // condition only when a fragment with a view is found, so it is initialised once check
        // passes.
        check(runUntil {
            (main.supportFragmentManager.findFragmentByTag("OptionFragment") as? OptionsFragment)?.takeIf { it.view != null }
                ?.also { options = it } != null
        })
        // Only the id is given to the Option; its other fields keep their defaults.
        options.onItemClick(options.requireView(), Option(id = 0))
        lateinit var tab: VehicleTabFragment
        check(runUntil {
            (main.supportFragmentManager.findFragmentByTag("TabVehicleFragment") as? VehicleTabFragment)?.takeIf { it.view != null }
                ?.also { tab = it } != null
        })
        return tab
    }

    /**
     * The account's plates in the gateway's order, read from the licensePlate field of each stored
     * vehicle JSON object. The !! fails the test if the token is unknown.
     */
    private fun plates(host: AppHost) = host.gateway.state.tokens["tok-ana-1001"]!!.vehicles.map { it.get("licensePlate").asString }

    private fun selectedTab(main: MainActivity) = main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId

    private fun NewVehicleFragment.fill(plate: String, confirm: String = plate) {
        val v = requireView()
        // The first vehicle type of the list (from ws4) is picked.
        val types = v.findViewById<RecyclerView>(R.id.rv_vehicle)
        // The list is measured and laid out by hand at 1000 by 300 so that its first view holder
        // exists. findViewHolderForAdapterPosition returns null for rows that are not laid out.
        types.measure(0, 0); types.layout(0, 0, 1000, 300)
        types.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<MaterialCardView>(R.id.cv_new_vehicle).performClick()
        v.findViewById<EditText>(R.id.editTextPlacaLetras).setText(plate)
        v.findViewById<EditText>(R.id.editTextPlacaLetras_confirm).setText(confirm)
        v.findViewById<EditText>(R.id.tie_model).setText("Onix")
        v.findViewById<EditText>(R.id.tie_year).setText("2021")
        v.findViewById<EditText>(R.id.tie_state).setText("São Paulo")
        v.findViewById<EditText>(R.id.tie_city).setText("São Paulo")
    }

    @Test
    fun registerAVehicleSavesItAndSwitchesToTheParkTab() = AppHost().use { host ->
        val (main, tab) = host.vehicleScreen()
        // Position 1 of the tab's pager adapter is the form.
        val form = tab.adapter.getItem(1) as NewVehicleFragment
        form.fill("DEF2G34")
        form.requireView().findViewById<Button>(R.id.bt_new_vehicle).performClick()

        // Saving switches the bottom navigation to the park tab. The gateway's list then ends with
        // the new plate after the existing ABC1D23.
        assertTrue(host.runUntil { selectedTab(main) == R.id.nav_park })
        assertEquals(listOf("ABC1D23", "DEF2G34"), plates(host))
        val saved = host.gateway.state.tokens["tok-ana-1001"]!!.vehicles.last()
        // The type C is that of the first vehicle type, which fill picks.
        assertEquals("C", saved.get("type").asString)
        assertEquals("Onix", saved.get("model").asString)
        assertTrue(app.prefs.AppPreferences(main, "renvavex_pref").getVehicleList().any { it.licensePlate == "DEF2G34" })
    }

    @Test
    fun mismatchedConfirmationAndDuplicatePlateAreRefused() = AppHost().use { host ->
        val (main, tab) = host.vehicleScreen()
        val form = tab.adapter.getItem(1) as NewVehicleFragment
        val button = form.requireView().findViewById<Button>(R.id.bt_new_vehicle)

        // The form's own check: the confirmation differs, nothing is sent.
        form.fill("DEF2G34", "DEF2G35")
        button.performClick()
        assertEquals(main.getString(R.string.favor_verificar_a_placa), ShadowToast.getTextOfLatestToast())
        assertEquals(main.getString(R.string.placa_diferentes), form.requireView().findViewById<EditText>(R.id.editTextPlacaLetras).error)

        // The gateway's check: Ana already has ABC1D23.
        form.fill("ABC1D23")
        button.performClick()
        assertTrue(host.runUntil { host.latestDialog?.isShowing == true })
        val texts = AppHost.visibleTexts(host.latestDialog!!.window!!.decorView)
        assertTrue(texts.toString(), texts.any { it.contains("ABC1D23 já está cadastrado") })
        // The refusal adds nothing, leaves the button enabled for another try and keeps the
        // options tab selected.
        assertEquals(listOf("ABC1D23"), plates(host))
        assertTrue(button.isEnabled)
        assertEquals(R.id.nav_option, selectedTab(main))
    }

    @Test
    fun removeAVehicleThroughTheConfirmDialog() = AppHost().use { host ->
        val (main, tab) = host.vehicleScreen()
        val list = tab.adapter.getItem(0) as VehicleListFragment
        // Row 0 is the only vehicle, ABC1D23.
        tab.tapRow(0, R.id.img_delete)

        val dialog = host.removeDialog(main)
        assertTrue(AppHost.visibleTexts(dialog.requireView()).contains("ABC1D23"))
        dialog.requireView().findViewById<Button>(R.id.btn_yes).performClick()

        // Removing the only vehicle empties the gateway's list, and the list fragment swaps to its
        // empty layout.
        assertTrue(host.runUntil { plates(host).isEmpty() && list.requireView().findViewById<android.view.View>(R.id.cl_without_vehicle).isShown })
        assertFalse(list.requireView().findViewById<android.view.View>(R.id.cl_with_vehicle).isShown)
    }

    /** Taps the vehicle list's row [index] on [view] (R.id.cv_vehicle to pick, R.id.img_delete to remove). */
    private fun VehicleTabFragment.tapRow(index: Int, view: Int) {
        val rows = (adapter.getItem(0) as VehicleListFragment).requireView().findViewById<RecyclerView>(R.id.plate_list_recyclerview)
        // Laid out at 1000 by 1000, so rows up to the given index have view holders. The row order
        // follows the gateway's order.
        rows.measure(0, 0); rows.layout(0, 0, 1000, 1000)
        rows.findViewHolderForAdapterPosition(index)!!.itemView.findViewById<View>(view).performClick()
    }

    private fun AppHost.removeDialog(main: MainActivity): RemovePlateDialog {
        lateinit var dialog: RemovePlateDialog
        check(runUntil {
            (main.supportFragmentManager.findFragmentByTag("Remove_vehicle") as? RemovePlateDialog)?.also { dialog = it }?.view != null
        })
        return dialog
    }

    /** Taps "Ativar" on the park map's card of [plate], then the rate dialog's OK. */
    private fun AppHost.activate(park: MapFragment, plate: String): ConfirmBuyZaeActivity {
        val pager = park.viewRoot.findViewById<ViewGroup>(R.id.vp_vehicle)
        var card: View? = null
        assertTrue(runUntil {
            // The card is searched for by plate on each check, because pager children appear and
            // change as the pager lays out its cards.
            card = (0 until pager.childCount).map { pager.getChildAt(it) }.firstOrNull { plate in AppHost.visibleTexts(it) }
                ?.findViewById(R.id.tv_buy_ticket)
            card?.isShown == true
        })
        card!!.performClick()
        (latestDialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val confirm = runUntilScreen(ConfirmBuyZaeActivity::class.java)
        assertEquals(plate, confirm.intent.getParcelableExtra<Vehicle>(AppConstants.VEHICLE_KEY)!!.licensePlate)
        return confirm
    }

    @Test
    fun pickAVehicleToParkSharesItAndSwitchesToTheParkTab() = AppHost().use { host ->
        val (main, tab) = host.vehicleScreen()
        tab.tapRow(0, R.id.cv_vehicle)

        assertTrue(host.runUntil { selectedTab(main) == R.id.nav_park })
        val picked = ViewModelProvider(main)[VehicleViewModel::class.java].loadingState.value
        assertEquals("ABC1D23", picked?.licensePlate)
        assertEquals(listOf("ABC1D23"), plates(host))

        // The park tab shows the car map beside the bike map made at the start; its card parks the car.
        val park = main.supportFragmentManager.findFragmentByTag("ParkMapsFragment") as MapFragment
        val bike = main.supportFragmentManager.findFragmentByTag("MapsFragment") as MapFragment
        // The park map is of type CAR and the bike map of type BIKE. Only one of them shows at a
        // time.
        assertEquals(ParkingVehicle.CAR to ParkingVehicle.BIKE, park.type to bike.type)
        assertTrue(park.isVisible && bike.isHidden)
        // Finishing the confirm screen returns to the main screen, so the vehicle screen can be
        // opened again.
        host.activate(park, "ABC1D23").finish()

        // The vehicles change while the park map is kept: its cards follow, and a new car's card is picked.
        for (plate in listOf("QWE4R56", "RTY7U89")) {
            (host.openVehicles(main).adapter.getItem(1) as NewVehicleFragment).apply { fill(plate) }
                .requireView().findViewById<Button>(R.id.bt_new_vehicle).performClick()
            assertTrue(host.runUntil { selectedTab(main) == R.id.nav_park })
        }
        val vehicles = host.openVehicles(main)
        // Row 1 is QWE4R56. Removing it leaves ABC1D23 and RTY7U89.
        vehicles.tapRow(1, R.id.img_delete)
        host.removeDialog(main).requireView().findViewById<Button>(R.id.btn_yes).performClick()
        assertTrue(host.runUntil { plates(host) == listOf("ABC1D23", "RTY7U89") })
        // Row 1 is now RTY7U89. Picking it moves the park pager to item 1, which is that car's
        // card.
        vehicles.tapRow(1, R.id.cv_vehicle)
        assertTrue(host.runUntil { selectedTab(main) == R.id.nav_park && park.viewRoot.findViewById<ViewPager>(R.id.vp_vehicle).currentItem == 1 })
        val cards = AppHost.visibleTexts(park.viewRoot.findViewById(R.id.vp_vehicle))
        assertTrue(cards.toString(), cards.containsAll(listOf("ABC1D23", "RTY7U89")) && "QWE4R56" !in cards)
        host.activate(park, "RTY7U89")

        // Switching to the bike tab hides the park map but keeps both maps in the fragment
        // manager. The bike map comes first because it was added at the start.
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.nav_bike
        assertTrue(bike.isVisible && park.isHidden)
        assertEquals(listOf(bike, park), main.supportFragmentManager.fragments.filterIsInstance<MapFragment>())
    }
}
