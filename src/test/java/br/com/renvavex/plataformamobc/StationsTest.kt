/*
 * Drives the bike-station list that the map of a logged-in main screen opens, using the gateway's
 * stations and favourites. openStations launches with a stored token, waits for MainActivity and
 * takes its first MapFragment. It then starts BikeStationActivity with that map's request code.
 * lists, shown and row read the two tabs' RecyclerViews and match rows by their first visible
 * text. The result of picking a station is handed back to the map by hand. Favourite taps are
 * compared with the account's favorites set on the gateway.
 */
package br.com.renvavex.plataformamobc

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.map.MapFragment
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.bike.BikeStationActivity
import br.com.renvavex.plataformamobc.ui.activities.main.MainActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Finding a bike station (ws28), picking it for the map, and favourites (ws41), as Ana. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class StationsTest {

    /** Ana's main screen; its map opens the station list the way its "find a station" button does. */
    private fun openStations(host: AppHost, beforeOpening: () -> Unit = {}): Pair<MapFragment, BikeStationActivity> {
        // The login is stored before launch, so the launch starts with it and routes to the main
        // screen.
        host.storeLogin("tok-ana-1001")
        host.launch()
        val main = host.runUntilScreen(MainActivity::class.java)
        val map = main.supportFragmentManager.fragments.filterIsInstance<MapFragment>().first()
        // Runs once the main screen is up but before the station screen starts, so a test can
        // change the gateway's state in between.
        beforeOpening()
        map.startActivityForResult(Intent(main, BikeStationActivity::class.java), map.bikeStationRequestCode)
        return map to host.runUntilScreen(BikeStationActivity::class.java)
    }

    /** The lists of the two tabs: all stations, favourites. */
    private fun lists(screen: BikeStationActivity) =
        screen.supportFragmentManager.fragments.map { it.requireView().findViewById<RecyclerView>(R.id.rv_list) }

    /** The station names the rows show (each row shows the name, then the address). */
    private fun shown(list: RecyclerView) =
        (0 until list.childCount).map { AppHost.visibleTexts(list.getChildAt(it)).first().substringBefore('\n') }

    /**
     * Takes the first row whose first visible text begins with name. first throws if no laid-out
     * row matches.
     */
    private fun row(list: RecyclerView, name: String) = (0 until list.childCount).map { list.getChildAt(it) }
        .first { AppHost.visibleTexts(it).first().startsWith(name) }

    @Test
    fun findAStationByNameAndPickItForTheMap() = AppHost().use { host ->
        val (map, screen) = openStations(host)
        val (all, _) = lists(screen)
        // Three rows mean the gateway's station list has arrived.
        assertTrue(host.runUntil { all.childCount == 3 })
        assertEquals(listOf("Praça da Sé", "Parque Ibirapuera", "Avenida Paulista"), shown(all))

        screen.findViewById<EditText>(R.id.edt_search).setText("paulista")
        // The condition is never met, so this lets the app run for a full second while the search
        // filters the list.
        host.runUntil(1) { false }
        assertEquals(listOf("Avenida Paulista"), shown(all))

        row(all, "Avenida Paulista").findViewById<View>(R.id.cl_active_station).performClick()
        assertTrue(screen.isFinishing)
        val result = shadowOf(screen)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // The result is delivered by hand to the map's activity. The intent the screen was started
        // with lets Robolectric match the request code to the map's startActivityForResult.
        shadowOf(map.requireActivity()).receiveResult(screen.intent, result.resultCode, result.resultIntent)
        host.runUntil(1) { false }
        assertEquals("Avenida Paulista", map.selectedStation?.name)
    }

    @Test
    fun favouriteAndUnfavouriteAStation() = AppHost().use { host ->
        val (_, screen) = openStations(host)
        val (all, favourites) = lists(screen)
        // The gateway's account for the token. Its favorites set holds station ids and is checked
        // after each tap.
        val ana = host.gateway.state.tokens.getValue("tok-ana-1001")
        assertTrue(host.runUntil { all.childCount == 3 })
        screen.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        // At the start the account's only favourite is Praça da Sé, which has id 1 in the checks
        // below.
        assertTrue(host.runUntil { shown(favourites) == listOf("Praça da Sé") })

        screen.findViewById<TabLayout>(R.id.tabs).getTabAt(0)!!.select()
        row(all, "Avenida Paulista").findViewById<View>(R.id.btn_favorite).performClick()
        assertTrue(host.runUntil { shown(favourites) == listOf("Praça da Sé", "Avenida Paulista") })
        // Adding Avenida Paulista puts its id 3 beside the starting 1.
        assertEquals(setOf(1, 3), ana.favorites)

        screen.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        row(favourites, "Praça da Sé").findViewById<View>(R.id.btn_favorite).performClick()
        assertTrue(host.runUntil { shown(favourites) == listOf("Avenida Paulista") })
        assertEquals(setOf(3), ana.favorites)
        // The list of all stations is loaded again and no longer marks it.
        screen.findViewById<TabLayout>(R.id.tabs).getTabAt(0)!!.select()
        assertTrue(host.runUntil { !row(all, "Praça da Sé").findViewById<CheckBox>(R.id.btn_favorite).isChecked })
    }

    @Test
    fun stationsRefusedByTheGatewayShowItsMessageAndNoList() = AppHost().use { host ->
        // The session ends while the map is open: the gateway refuses the station list.
        val (_, screen) = openStations(host) {
            // Lets the app run two seconds, then empties the gateway's sessions, so the station
            // request that follows is refused.
            host.runUntil(2) { false }
            host.gateway.state.sessions.clear()
        }
        assertTrue(host.runUntil { host.latestDialog?.isShowing == true })
        val texts = AppHost.visibleTexts(host.latestDialog!!.window!!.decorView)
        assertTrue(texts.toString(), texts.any { it.contains("sessão expirou") })
        val all = screen.supportFragmentManager.fragments[0].requireView()
        assertEquals(0, all.findViewById<RecyclerView>(R.id.rv_list).childCount)
        // After the refusal the list stays empty and the loading view is made invisible rather
        // than left showing.
        assertEquals(View.INVISIBLE, all.findViewById<View>(R.id.layout_loading).visibility)
    }
}
