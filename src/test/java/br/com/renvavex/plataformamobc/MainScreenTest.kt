/*
 * Exercises the main screen after a stored login: the bottom navigation tabs and their badges, the
 * options grid, the user menu and logout. loggedIn stores a login for the test account's token and
 * launches, so the start lands on MainActivity. openTab and tap both poll through host.runUntil,
 * because fragments and list rows appear only after the main looper has run. Gateway calls made
 * before launch, as in the trip test, change what the first load finds.
 */
package br.com.renvavex.plataformamobc

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import app.about.AboutFragment
import app.map.MapFragment
import app.model.Option
import app.parking.model.ParkingVehicle
import app.prefs.AppPreferences
import app.ticket.adapter.OptionAdapter
import app.ticket.adapter.OptionGridAdapter
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.introduction.IntroductionActivity
import br.com.renvavex.plataformamobc.ui.activities.main.MainActivity
import br.com.renvavex.plataformamobc.ui.activities.message.MessageActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The main screen (issue 4): bottom navigation, badges, the options grid, the menu and logging out. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    private fun loggedIn(host: AppHost): MainActivity {
        // With a login saved before launch, the start goes straight to MainActivity instead of
        // introduction.
        host.storeLogin("tok-ana-1001")
        host.launch()
        return host.runUntilScreen(MainActivity::class.java)
    }

    private fun MainActivity.nav() = findViewById<BottomNavigationView>(R.id.navigation)

    /** Picks a bottom tab and returns the list it shows. */
    private fun openTab(host: AppHost, main: MainActivity, item: Int, tag: String): RecyclerView {
        // Clicks the tab's menu view, then looks up the tab's fragment by tag and its rv_list
        // again on each pass. The wait succeeds once the list holds a row, and check throws if
        // runUntil gives up.
        main.nav().findViewById<View>(item).performClick()
        var list: RecyclerView? = null
        check(host.runUntil { list = main.supportFragmentManager.findFragmentByTag(tag)?.view?.findViewById(R.id.rv_list); (list?.childCount ?: 0) > 0 })
        return list!!
    }

    /** Taps the entry [title] of [list], scrolling to it first as a user would. */
    private fun tap(host: AppHost, list: RecyclerView, options: List<Option>, title: String) {
        // indexOfFirst returns -1 when no option has the title. The row lookup below then never
        // succeeds, and check fails.
        val index = options.indexOfFirst { it.title == title }
        // Scrolling first makes the row get bound, since findViewHolderForAdapterPosition returns
        // null for rows that are not laid out.
        list.scrollToPosition(index)
        var row: View? = null
        check(host.runUntil { row = list.findViewHolderForAdapterPosition(index)?.itemView; row != null })
        row!!.findViewById<View>(R.id.cl_option).performClick()
    }

    @Test
    fun aStoredLoginOpensOnTheBikeTabWithoutTheParkTab(): Unit = AppHost().use { host ->
        val main = loggedIn(host)
        val nav = main.nav()
        assertEquals(R.id.nav_bike, nav.selectedItemId)
        assertFalse(nav.menu.findItem(R.id.nav_park).isVisible)
        // Only three labels are visible because the park item is hidden.
        assertEquals(listOf("Bike", "Opções", "Renvavex"), AppHost.visibleTexts(nav))
        val map = main.supportFragmentManager.findFragmentByTag("MapsFragment") as MapFragment
        // The bike tab shows the map in its BIKE mode.
        assertEquals(ParkingVehicle.BIKE, map.type)
        // Ana's inbox holds one message: the options tab carries it as a badge.
        assertEquals(1, nav.getBadge(R.id.nav_option)?.number)
        // With no trip running, the bike tab carries no badge at all, not a zero.
        assertNull(nav.getBadge(R.id.nav_bike))
    }

    @Test
    fun aBikeOnATripShowsTheBikeBadgeWhenTheMainScreenComesBack(): Unit = AppHost().use { host ->
        // Ana unlocked bike 301 earlier: the scanner's ws8 started her trip.
        host.gateway.getRequest(mapOf("task" to "ws8", "checksum" to "-", "userToken" to "tok-ana-1001", "globalid" to "1001", "QRCode" to "3001"))
        val main = loggedIn(host)
        val prefs = AppPreferences(RuntimeEnvironment.getApplication(), "renvavex_pref")
        // Waits until the stored vehicles include one of type B, which comes from that trip.
        assertTrue(host.runUntil { prefs.getVehicleList().any { it.type == "B" } })
        // The badges are counted when the screen resumes.
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(main); callActivityOnResume(main) }
        assertEquals(1, main.nav().getBadge(R.id.nav_bike)?.number)
    }

    @Test
    fun theOptionsGridOpensHistoryAndMessages(): Unit = AppHost().use { host ->
        val main = loggedIn(host)
        val grid = openTab(host, main, R.id.nav_option, "OptionFragment")
        val options = (grid.adapter as OptionGridAdapter).options
        // Position 1 of this list is Notificações, which is the cell whose badge is read below.
        assertEquals(listOf("Histórico", "Notificações"), options.map { it.title })
        // The messages cell shows the inbox count: Ana has one message.
        val badge = grid.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.tv_badge)
        // Comparing a pair checks the badge's text and its visibility in one assertion.
        assertEquals("1" to View.VISIBLE, badge.text.toString() to badge.visibility)

        tap(host, grid, options, "Histórico")
        // History opens as a fragment inside MainActivity, while Notificações starts a separate
        // activity.
        assertTrue(host.runUntil { main.supportFragmentManager.findFragmentByTag("TabHistoryFragment") != null })
        tap(host, grid, options, "Notificações")
        host.runUntilScreen(MessageActivity::class.java)
    }

    @Test
    fun theMenuShowsTheUserAndOpensProfileWalletAndAbout(): Unit = AppHost().use { host ->
        val main = loggedIn(host)
        val list = openTab(host, main, R.id.nav_renvavex, "RenvavexFragment")
        // requireView throws if the fragment has no view. The header must show the account
        // holder's name.
        val menu = main.supportFragmentManager.findFragmentByTag("RenvavexFragment")!!.requireView()
        assertTrue(AppHost.visibleTexts(menu).contains("Ana Teste"))
        val options = (list.adapter as OptionAdapter).options
        assertEquals(listOf("Perfil", "Carteira", "Sobre"), options.map { it.title })

        val fragments = main.supportFragmentManager
        tap(host, list, options, "Perfil")
        assertTrue(host.runUntil { fragments.findFragmentByTag("ProfileFragment") != null })
        tap(host, list, options, "Carteira")
        assertTrue(host.runUntil { fragments.findFragmentByTag("TabWalletFragment") != null })
        tap(host, list, options, "Sobre")
        // About is found by type, because no tag is checked for it.
        assertTrue(host.runUntil { fragments.fragments.any { it is AboutFragment } })
    }

    @Test
    fun loggingOutClearsTheLoginAndTheNextStartGoesToIntroduction(): Unit = AppHost().use { host ->
        val main = loggedIn(host)
        val prefs = AppPreferences(RuntimeEnvironment.getApplication(), "renvavex_pref")
        // Vehicles have to be stored first, or the empty list after logout would prove nothing.
        assertTrue(host.runUntil { prefs.getVehicleList().isNotEmpty() })
        // Let the map's other loads (ws13, ws14) land before logging out: a late reply stores vehicles again.
        host.runUntil(2) { false }
        // The list's parent is taken as the menu view that holds the logout entry.
        val menu = openTab(host, main, R.id.nav_renvavex, "RenvavexFragment").parent as View

        menu.findViewById<View>(R.id.tv_logout).performClick()
        // peekNextStartedActivity reads the started intent without removing it, so the wait below
        // can still reach IntroductionActivity.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()
        assertEquals(IntroductionActivity::class.java.name, intent.component?.className)
        // Exact equality: the intent carries these two flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.flags)
        host.runUntilScreen(IntroductionActivity::class.java)
        // Logout empties the user token, the current login, the cards and the vehicles.
        assertEquals("", prefs.getUserToken())
        assertNull(prefs.getCurrentLogin())
        assertTrue(prefs.getCreditCards().isEmpty())
        assertTrue(prefs.getVehicleList().isEmpty())

        // The next start finds no login.
        host.launch()
        host.runUntilScreen(IntroductionActivity::class.java)
        // The relaunch must not create another MainActivity. The old instance is excluded by
        // identity.
        assertFalse(host.screens.any { it is MainActivity && it !== main })
    }
}
