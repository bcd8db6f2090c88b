/*
 * Robolectric tests that drive the history screens against the stub gateway held by AppHost. Each
 * test opens its own AppHost, stores a login token, launches the app and waits for MainActivity
 * before it navigates. openHistory reaches the tabbed history through the options grid. page()
 * then takes a tab fragment from the child fragment manager of the fragment tagged
 * TabHistoryFragment, so it only works after openHistory. The bike-flavour pages are hosted
 * differently: a fresh fragment is added onto a directly started TabHistoryActivity. Assertions
 * read rendered texts, adapter contents and, for ratings, the ride objects stored in the stub.
 */
package br.com.renvavex.plataformamobc

import android.content.Intent
import android.view.View
import android.widget.ExpandableListView
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.history.ui.PurchaseHistoryFragment
import app.history.ui.PurchaseHistoryFragment2
import app.history.ui.UsageFragment
import app.history.ui.UsageHistoryFragment
import app.model.Option
import app.ticket.adapter.OptionGridAdapter
import app.ui.options.OptionsFragment
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.detailhistoric.DetailHistoricActivity
import br.com.renvavex.plataformamobc.ui.activities.detailhistoric.DetailHistoricBikeActivity
import br.com.renvavex.plataformamobc.ui.activities.history.HistoricoCompraActivity
import br.com.renvavex.plataformamobc.ui.activities.history.TabHistoryActivity
import br.com.renvavex.plataformamobc.ui.activities.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** History (issue 10): parking usages, purchases, bike trips with their detail, rating a trip. */
@RunWith(RobolectricTestRunner::class)
class HistoryTest {

    /** Ana's stored login -> Main -> options grid -> History (option id 2). */
    private fun openHistory(host: AppHost): MainActivity {
        val main = loggedIn(host)
        main.clickNavigationItem(R.id.nav_option)
        var grid: RecyclerView? = null
        // The grid fills after the options load, so this waits for items first. check fails the
        // test at once if they never come, instead of letting the index lookup below run on an
        // empty list.
        check(host.runUntil { grid = main.findViewById(R.id.rv_list); (grid?.adapter?.itemCount ?: 0) > 0 })
        // The position is looked up by option id 2 rather than fixed. If id 2 is absent,
        // indexOfFirst gives -1, the view-holder lookup returns null and the !! below throws.
        val index = (grid!!.adapter as OptionGridAdapter).options.indexOfFirst { it.id == 2 }
        // Clicking cl_option inside the row's item view triggers the option the way a user's tap
        // on the cell would.
        grid!!.findViewHolderForAdapterPosition(index)!!.itemView.findViewById<View>(R.id.cl_option).performClick()
        // The history container is recognised by this fragment tag, and page() relies on the same
        // tag.
        check(host.runUntil { main.supportFragmentManager.findFragmentByTag("TabHistoryFragment") != null })
        return main
    }

    private fun loggedIn(host: AppHost): MainActivity {
        // The token is stored before launch, so start-up can go straight to MainActivity;
        // runUntilScreen returns that activity once it is the current screen.
        host.storeLogin("tok-ana-1001")
        host.launch()
        return host.runUntilScreen(MainActivity::class.java)
    }

    /**
     * Finds a history tab by fragment class among the attached children. first() throws if no tab
     * of type T is attached yet.
     */
    private inline fun <reified T : Fragment> MainActivity.page(): T =
        supportFragmentManager.findFragmentByTag("TabHistoryFragment")!!.childFragmentManager.fragments.filterIsInstance<T>().first()

    /** The bike-flavour history pages live in TabHistoryActivity; this flavour's menus don't open them. */
    private fun <T : Fragment> bikeFlavourPage(host: AppHost, fragment: T): T {
        // Only the login side effect is used here; the returned MainActivity is dropped and
        // TabHistoryActivity is started on top of it.
        loggedIn(host)
        val tabs = host.start(TabHistoryActivity::class.java, Intent(RuntimeEnvironment.getApplication(), TabHistoryActivity::class.java)
            .putExtra("MY_FRAGMENT", "TabUsageBikeStationFragment"))
        // commitNow attaches the page synchronously over the activity's content root, so the
        // caller can call requireView() right after this returns.
        tabs.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    /**
     * Reads the plate text of every adapter row in position order. Each position needs a bound
     * view holder, so this only works while all rows are laid out.
     */
    private fun plates(list: RecyclerView) = (0 until list.adapter!!.itemCount).map {
        list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_plate_number).text.toString() }

    @Test
    fun parkingUsagesAreListedAndARowOpensItsDetail() = AppHost().use { host ->
        val main = openHistory(host)
        val usage = main.page<UsageFragment>().requireView()
        val list = usage.findViewById<RecyclerView>(R.id.recyclerView)
        // The adapter is filled only after the history reply arrives, hence the wait before any
        // row is read.
        assertTrue(host.runUntil { list.adapter!!.itemCount == 2 })
        // Ana's rides of the last 30 days, newest first: the bike trip, then the parking of ABC1D23.
        assertEquals(listOf("Bike 201", "ABC1D23"), plates(list))

        // Position 1 is the parking row, by the order asserted just above.
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.cl_layout).performClick()
        val detail = host.runUntilScreen(DetailHistoricActivity::class.java)
        val texts = AppHost.visibleTexts(detail.window.decorView)
        // The collected texts are passed as the failure message, so a failing run shows what the
        // detail screen did render.
        assertTrue(texts.toString(), texts.containsAll(listOf("ABC1D23", "R$ 2,00", "60 min")))
    }

    @Test
    fun purchasesTabListsWhatTheHistoryLoaded() = AppHost().use { host ->
        val main = openHistory(host)
        val purchases = main.page<PurchaseHistoryFragment>()
        val list = purchases.requireView().findViewById<ExpandableListView>(R.id.expList_purchases)
        // The wait is on the adapter's group count, because the purchases arrive after the tab is
        // attached.
        assertTrue(host.runUntil { purchases.adapter.groupCount == 1 })
        // getChild(0, 0) is the only purchase in the only group counted above; the cast fails if
        // the adapter holds another model type.
        val bought = purchases.adapter.getChild(0, 0) as app.model.PurchaseHistory
        assertEquals("R$ 30,00", bought.price)
        assertEquals("Cartão de crédito", bought.paymentOption)
        assertEquals(View.VISIBLE, list.visibility)
    }

    @Test
    fun thePurchaseHistoryScreenAloneListsThePurchases() = AppHost().use { host ->
        val main = loggedIn(host)
        // This flavor's option grid hides the purchase history (id 11): its entry is tapped as the grid would.
        main.clickNavigationItem(R.id.nav_option)
        lateinit var options: OptionsFragment
        check(host.runUntil { (main.supportFragmentManager.findFragmentByTag("OptionFragment") as? OptionsFragment)?.takeIf { it.view != null }?.also { options = it } != null })
        options.onItemClick(options.requireView(), Option(id = 11))
        val screen = host.runUntilScreen(HistoricoCompraActivity::class.java)
        val purchases = screen.supportFragmentManager.fragments.filterIsInstance<PurchaseHistoryFragment>().single()
        assertTrue(host.runUntil { purchases.adapter.groupCount == 1 })
        assertEquals("R$ 30,00", (purchases.adapter.getChild(0, 0) as app.model.PurchaseHistory).price)
        assertEquals(View.VISIBLE, purchases.requireView().findViewById<View>(R.id.expList_purchases).visibility)
    }

    @Test
    fun aPeriodWithoutUsagesShowsTheEmptyStateOnBothTabs() = AppHost().use { host ->
        val main = openHistory(host)
        val usage = main.page<UsageFragment>().requireView()
        assertTrue(host.runUntil { usage.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount == 2 })
        // Last 24 hours: Ana's rides and purchase are older.
        shadowOf(main).clickMenuItem(R.id.hora_24)
        val empty = usage.findViewById<View>(R.id.cl_without_extract)
        assertTrue(host.runUntil { empty.visibility == View.VISIBLE })
        assertTrue(AppHost.visibleTexts(empty).contains("Nenhuma utilização no período"))
        // When the empty view shows, the list itself is hidden rather than only emptied.
        assertEquals(View.GONE, usage.findViewById<View>(R.id.recyclerView).visibility)
        val purchases = main.page<PurchaseHistoryFragment>().requireView()
        // The purchases tab reacts to the same menu choice with its own empty view, which has a
        // different id.
        assertTrue(host.runUntil { purchases.findViewById<View>(R.id.cl_without_history).visibility == View.VISIBLE })
    }

    @Test
    fun bikeFlavourPurchasePageListsThePurchasesOfThePeriod() = AppHost().use { host ->
        val page = bikeFlavourPage(host, PurchaseHistoryFragment2())
        // Waits only for a non-zero count, since the same purchase can be added more than once.
        assertTrue(host.runUntil { page.adapter.groupCount > 0 })
        // This flavour's TabHistoryActivity also holds UsageFragment: the page's observer lists the
        // purchase of its ws7 history, and the page's own ws35 reply adds it again.
        val groups = (0 until page.adapter.groupCount).map { (page.adapter.getGroup(it) as app.model.PurchaseHistory).description }
        // distinct() folds repeated entries, so the check holds however many times the same
        // purchase was added.
        assertEquals(listOf("Compra de créditos"), groups.distinct())
        assertEquals(View.VISIBLE, page.requireView().findViewById<View>(R.id.expList_purchases).visibility)
    }

    @Test
    fun bikeTripsAreListedAndATripOpensItsDetailWithTheMapImage() = AppHost().use { host ->
        val page = bikeFlavourPage(host, UsageHistoryFragment()).requireView()
        val list = page.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(host.runUntil { list.adapter!!.itemCount == 1 })
        // The summary line is built from the trip count, here 1 trip in the period.
        assertEquals("1 viagem(ns) no período", page.findViewById<TextView>(R.id.tv_trip_resume).text.toString())

        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.cl_layout).performClick()
        val detail = host.runUntilScreen(DetailHistoricBikeActivity::class.java)
        // The detail screen shows the bike number alone, and origin and destination as station
        // number, a dash and the station name; the destination text keeps the double space exactly
        // as the screen renders it.
        assertEquals("201", detail.findViewById<TextView>(R.id.tv_numbe_bike).text.toString())
        assertEquals("2 - Parque Ibirapuera", detail.findViewById<TextView>(R.id.tv_origin).text.toString())
        assertEquals("1 -  Praça da Sé", detail.findViewById<TextView>(R.id.tv_destino).text.toString())
        assertEquals("25 min", detail.findViewById<TextView>(R.id.tv_time).text.toString())
        // The static map can't be fetched here: its place shows the plain placeholder.
        val map = detail.findViewById<android.widget.ImageView>(R.id.map)
        assertTrue(map.isShown)
        // The cast requires the background to be a plain ColorDrawable, which is the case while no
        // map image has replaced the placeholder.
        assertEquals(detail.getColor(R.color.light_gray), (map.background as android.graphics.drawable.ColorDrawable).color)
    }

    @Test
    fun ratingATripStoresItOnThatTripAndASecondRatingIsRefused() = AppHost().use { host ->
        val page = bikeFlavourPage(host, UsageHistoryFragment()).requireView()
        val list = page.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(host.runUntil { list.adapter!!.itemCount == 1 })
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.cl_layout).performClick()
        val detail = host.runUntilScreen(DetailHistoricBikeActivity::class.java)
        // The trip is read from the stub's own record for the token, so the checks see what the
        // gateway stored, not what the screen shows; vehicleType B picks the bike ride.
        val trip = host.gateway.state.tokens["tok-ana-1001"]!!.rides.first { it.get("vehicleType").asString == "B" }

        // setRating notifies the bar's change listener, so the screen sends the rating just as it
        // would after a touch.
        detail.findViewById<RatingBar>(R.id.ratingBar).rating = 4f
        assertTrue(host.runUntil { trip.get("rating").asInt == 4 })
        // Once a rating is stored, the stub marks the trip as no longer open to rating.
        assertFalse(trip.get("canRate").asBoolean)

        detail.findViewById<RatingBar>(R.id.ratingBar).rating = 2f
        // The second value is refused: a dialog opens with the refusal text, and the stored rating
        // stays 4.
        assertTrue(host.runUntil { host.latestDialog?.isShowing == true })
        assertTrue(AppHost.visibleTexts(host.latestDialog!!.window!!.decorView).contains("Esta viagem já foi avaliada."))
        assertEquals(4, trip.get("rating").asInt)
    }
}
