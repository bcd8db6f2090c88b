/*
 * Covers the home map shown inside MainActivity: station and point markers, the station dialog and
 * its refresh, the vehicle card pager and its give-back flow, operator notices, navigation intents
 * and the map buttons. home() waits until the last map recorded by CreatorImpl shows the three
 * stations, and returns the activity, the MapFragment and that map together. Trip state is changed
 * by sending ws8 and ws26 straight to the gateway, so the app only sees it on its next load.
 * Dialog buttons are pressed through press, which idles the main looper before the next assertion.
 */
package br.com.renvavex.plataformamobc

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import app.map.MapFragment
import app.model.BikeStation
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.bike.BikeStationActivity
import br.com.renvavex.plataformamobc.ui.activities.buycredits.BuyCreditsActivity
import br.com.renvavex.plataformamobc.ui.activities.main.MainActivity
import br.com.renvavex.plataformamobc.ui.activities.streetview.StreetViewActivity
import com.google.android.gms.maps.internal.CreatorImpl
import com.google.android.gms.maps.internal.StandInMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The home map (issue 4): markers, the station pins, the card pager and its give-back, notices, navigation. */
@RunWith(RobolectricTestRunner::class)
class MapTest {

    /**
     * Holds what home() found, so that tests reach the activity, the fragment and its map through
     * one value.
     */
    private class Home(val main: MainActivity, val fragment: MapFragment, val map: StandInMap)

    /** Ana's stored login -> Main, with the map drawn from the gateway's stations (ws28). */
    private fun home(host: AppHost, kept: Boolean = true): Home {
        /**
         * kept is passed through to anaOnMain. The false case backs the test in which the login is
         * not kept.
         */
        val main = host.anaOnMain(kept)
        val fragment = main.supportFragmentManager.findFragmentByTag("MapsFragment") as MapFragment
        /**
         * CreatorImpl.maps lists the maps created so far, and the last one is the fragment's. The
         * wait succeeds when exactly three markers carry a BikeStation tag. The others are points
         * and the user's position.
         */
        check(host.runUntil { CreatorImpl.maps.last().shownMarkers.count { it.tag is BikeStation } == 3 })
        return Home(main, fragment, CreatorImpl.maps.last())
    }

    /** Starts a trip for Ana on [qr]'s bike, as the scanner's ws8 does. */
    private fun tripOn(host: AppHost, qr: String) =
        host.gateway.getRequest(mapOf("task" to "ws8", "checksum" to "-", "userToken" to "tok-ana-1001", "globalid" to "1001", "QRCode" to qr))

    /** Ends Ana's trip as the bike docking at a station does (ws26), with no step in the app. */
    private fun dockElsewhere(host: AppHost) =
        host.gateway.getRequest(mapOf("task" to "ws26", "checksum" to "-", "userToken" to "tok-ana-1001", "usageToken" to "null"))

    /**
     * getValue throws if the gateway has no such token.
     */
    private fun ana(host: AppHost) = host.gateway.state.tokens.getValue("tok-ana-1001")

    /**
     * Returns an empty list when no dialog exists or it is hidden, so a contains check fails
     * instead of throwing.
     */
    private fun dialogTexts(host: AppHost) = host.latestDialog?.takeIf { it.isShowing }?.let { AppHost.visibleTexts(it.window!!.decorView) } ?: emptyList()

    private fun press(host: AppHost, button: Int) {
        (host.latestDialog as AlertDialog).getButton(button).performClick()
        // Idling the main looper runs the work posted by the click before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * first throws if no shown marker has that title.
     */
    private fun pin(home: Home, name: String): Marker = home.map.shownMarkers.first { it.title == name }

    /**
     * Reads only the texts inside the vehicle card pager.
     */
    private fun cardTexts(home: Home) = AppHost.visibleTexts(home.fragment.viewRoot.findViewById<ViewPager>(R.id.vp_vehicle))

    @Test
    fun theMapShowsTheStationsAndAPinSelectsItsStation(): Unit = AppHost().use { host ->
        val home = home(host)
        val stations = home.map.shownMarkers.mapNotNull { it.tag as? BikeStation }
        // Station markers come in this order, which follows the gateway's station list.
        assertEquals(listOf("Praça da Sé", "Parque Ibirapuera", "Avenida Paulista"), stations.map { it.name })
        val titles = home.map.shownMarkers.map { it.title }
        assertTrue(titles.toString(), titles.containsAll(listOf("Você está aqui", "Banca da Sé", "Metrô Trianon-Masp")))

        home.map.click(pin(home, "Avenida Paulista"))
        assertEquals("Avenida Paulista", home.fragment.selectedStation?.name)
        // Clicking a pin also moves the camera onto that station's coordinates.
        assertEquals(LatLng(-23.565, -46.652), home.map.camera.target)
        assertTrue(host.runUntil { dialogTexts(host).contains("4 bicicletas, 0 vagas livres") })

        // A bike leaves the station meanwhile: "Atualizar" asks for this station's status (ws28).
        tripOn(host, "3001")
        press(host, DialogInterface.BUTTON_POSITIVE)
        // Refreshing updates the stations stored in the fragment's preferences, and the next pin
        // click reads them.
        assertTrue(host.runUntil { home.fragment.appPreferenceHelper.stations.response.stations.any { it.name == "Avenida Paulista" && it.bikeQuantity == 3 } })
        home.map.click(pin(home, "Avenida Paulista"))
        assertTrue(host.runUntil { dialogTexts(host).contains("3 bicicletas, 1 vagas livres") })
    }

    @Test
    fun givingBackTheBikeOnItsCardEndsTheTrip(): Unit = AppHost().use { host ->
        tripOn(host, "3001")
        val home = home(host)
        var giveBack: View? = null
        // The view is looked up again on each pass. isShown is true only when it and all its
        // ancestors are visible.
        assertTrue(host.runUntil { giveBack = home.fragment.viewRoot.findViewById(R.id.tv_give_back_journey); giveBack?.isShown == true })
        // The card names bike 301, which belongs to the QR code 3001 used in tripOn.
        assertTrue(cardTexts(home).contains("301"))

        giveBack!!.performClick()
        assertTrue(dialogTexts(host).contains("Deseja devolver a bicicleta e encerrar a viagem?"))
        press(host, DialogInterface.BUTTON_POSITIVE)
        assertTrue(host.runUntil { dialogTexts(host).contains("Viagem encerrada na estação Avenida Paulista.") })
        // single() also requires exactly one ticket. Its state goes back to AVAILABLE when the
        // trip ends.
        assertEquals("AVAILABLE", ana(host).tickets.single().get("_state").asString)
        assertEquals(3, ana(host).rides.size)
        // The card goes back to the pass (ws13 after the give-back).
        assertTrue(host.runUntil { cardTexts(home).contains("Desbloquear nova bicicleta") })
    }

    @Test
    fun aLoginNotKeptGivesTheBikeBackToo(): Unit = AppHost().use { host ->
        tripOn(host, "3001")
        // The same give-back works when the stored login was not kept.
        val home = home(host, kept = false)
        var giveBack: View? = null
        assertTrue(host.runUntil { giveBack = home.fragment.viewRoot.findViewById(R.id.tv_give_back_journey); giveBack?.isShown == true })
        giveBack!!.performClick()
        press(host, DialogInterface.BUTTON_POSITIVE)
        assertTrue(host.runUntil { dialogTexts(host).contains("Viagem encerrada na estação Avenida Paulista.") })
        assertEquals("AVAILABLE", ana(host).tickets.single().get("_state").asString)
    }

    @Test
    fun noKeepsTheTripAndARefusedGiveBackShowsTheGatewaysMessage(): Unit = AppHost().use { host ->
        tripOn(host, "3001")
        val home = home(host)
        var giveBack: View? = null
        assertTrue(host.runUntil { giveBack = home.fragment.viewRoot.findViewById(R.id.tv_give_back_journey); giveBack?.isShown == true })

        giveBack!!.performClick()
        press(host, DialogInterface.BUTTON_NEGATIVE)
        // Runs pending work briefly so that anything the negative button started has landed before
        // the state is checked.
        host.runUntil(1) { false }
        // Declining leaves the ticket in TRIP.
        assertEquals("TRIP", ana(host).tickets.single().get("_state").asString)

        // The trip ends elsewhere (the bike docked at a station) before Ana confirms here.
        dockElsewhere(host)
        giveBack!!.performClick()
        press(host, DialogInterface.BUTTON_POSITIVE)
        // The gateway refuses the give-back and its message is shown as it is. The ride count is
        // the same 3 as after a successful give-back.
        assertTrue(host.runUntil { dialogTexts(host).contains("Nenhuma viagem em andamento.") })
        assertEquals(3, ana(host).rides.size)
    }

    @Test
    fun closingANoticeDialogAcknowledgesItsCallback(): Unit = AppHost().use { host ->
        tripOn(host, "3001")
        val home = home(host)
        assertTrue(host.runUntil { cardTexts(home).contains("301") })
        // The operators dock the bike and leave Ana a notice, which the next load (ws13) shows.
        dockElsewhere(host)
        // addNotice returns the token that the gateway's callback list is later checked for.
        val token = host.gateway.state.addNotice(ana(host), "Aviso", "Sua bicicleta foi devolvida pela equipe de operação.")
        // Calling onResume directly triggers the fragment's reload without cycling the activity.
        home.fragment.onResume()
        assertTrue(host.runUntil { dialogTexts(host).contains("Sua bicicleta foi devolvida pela equipe de operação.") })

        press(host, DialogInterface.BUTTON_POSITIVE)
        // The gateway records the callback, then drops the notice: wait for both.
        assertTrue(host.runUntil { token in host.gateway.state.callbacks && ana(host).notices.isEmpty() })
        // Its reply (ws44) brings the card back to the pass.
        assertTrue(host.runUntil { cardTexts(home).contains("Desbloquear nova bicicleta") })
        // The next load (ws13) brings no notice.
        home.fragment.onResume()
        host.runUntil(2) { false }
        // After a short wait for the reload, no dialog is showing, so no notice was shown again.
        assertTrue(dialogTexts(host).isEmpty())
    }

    @Test
    fun aPointsInfoWindowAndTheDirectionButtonsNavigate(): Unit = AppHost().use { host ->
        val home = home(host)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // A point's info window asks to navigate, unlike a station pin, which opens the station
        // dialog.
        home.map.clickInfoWindow(pin(home, "Banca da Sé"))
        assertTrue(dialogTexts(host).contains("Deseja navegar até o local?"))
        press(host, DialogInterface.BUTTON_POSITIVE)
        var navigation = app.nextStartedActivity
        // The navigation URI is q followed by the point's latitude and longitude, and the intent
        // is bound to the maps package.
        assertEquals("google.navigation:q=-23.551,-46.635", navigation.dataString)
        assertEquals("com.google.android.apps.maps", navigation.`package`)

        // The walking buttons need a station.
        home.fragment.viewRoot.findViewById<View>(R.id.btn_walk_directions).performClick()
        assertEquals("Selecione uma estação no mapa.", ShadowToast.getTextOfLatestToast())
        // nextStartedActivity removes what it returns, so null here means that the tap started
        // nothing.
        assertNull(app.nextStartedActivity)

        home.map.click(pin(home, "Praça da Sé"))
        // The station dialog is closed before the buttons below are pressed.
        host.latestDialog!!.dismiss()
        home.fragment.viewRoot.findViewById<View>(R.id.btn_walk_directions).performClick()
        navigation = app.nextStartedActivity
        // Walking directions add mode=w to the station's coordinates.
        assertEquals("google.navigation:q=-23.5503,-46.6342&mode=w", navigation.dataString)
        home.fragment.viewRoot.findViewById<View>(R.id.btn_walk_route).performClick()
        assertTrue(host.runUntil { home.map.polylines.isNotEmpty() })
        // The drawn route ends at the selected station and uses the route colour from resources.
        assertEquals(LatLng(-23.5503, -46.6342), home.map.polylines.last().points.last())
        assertEquals(ContextCompat.getColor(home.main, R.color.color_route), home.map.polylines.last().color)
    }

    @Test
    fun theMapButtonsOpenStationsAndCreditsAndReturnToMyPosition(): Unit = AppHost().use { host ->
        val home = home(host)
        // The camera target is read before a pin moves it, so the button's return can be compared
        // against it.
        val myPosition = home.map.camera.target
        home.map.click(pin(home, "Parque Ibirapuera"))
        host.latestDialog!!.dismiss()
        home.fragment.viewRoot.findViewById<View>(R.id.btn_my_position).performClick()
        assertEquals(myPosition, home.map.camera.target)

        home.fragment.viewRoot.findViewById<View>(R.id.btn_buy_credits).performClick()
        host.runUntilScreen(BuyCreditsActivity::class.java)
        home.fragment.viewRoot.findViewById<View>(R.id.btn_find_station).performClick()
        host.runUntilScreen(BikeStationActivity::class.java)
    }

    @Test
    fun streetViewShowsThePanoramaAtItsPoint(): Unit = AppHost().use { host ->
        val point = LatLng(-23.5614, -46.6559)
        // The panorama is built from the latlng extra alone.
        host.start(StreetViewActivity::class.java, Intent(RuntimeEnvironment.getApplication(), StreetViewActivity::class.java).putExtra("latlng", point))
        val panorama = CreatorImpl.panoramas.last()
        assertEquals(point, panorama.position)
        // The panorama camera opens with a tilt and bearing of 20 degrees.
        assertEquals(20f, panorama.camera.tilt)
        assertEquals(20f, panorama.camera.bearing)
    }
}
