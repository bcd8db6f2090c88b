/*
 * Starts screens directly through the host and checks them. The first test steps the walkthrough's
 * ViewPager with its next button until the start button shows, then that button opens the
 * introduction. Each page's texts are read through the fragment tag the pager adapter gives that
 * page. The second test only checks that two other screens stay open once started.
 */
package br.com.renvavex.plataformamobc

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.viewpager.widget.ViewPager
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.billet.BilletActivity
import br.com.renvavex.plataformamobc.ui.activities.introduction.IntroductionActivity
import br.com.renvavex.plataformamobc.ui.activities.walkthrough.WalkthroughActivity
import br.com.renvavex.plataformamobc.ui.activities.zendesk.ZenDeskActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Screens nothing in the tree starts: the host starts them. */
@RunWith(RobolectricTestRunner::class)
class WalkthroughTest {

    @Test
    fun theWalkthroughPagesToItsStartButtonWhichOpensTheIntroduction(): Unit = AppHost().use { host ->
        val walkthrough = host.start(WalkthroughActivity::class.java)
        val pager = walkthrough.findViewById<ViewPager>(R.id.view_pager)
        val next = walkthrough.findViewById<View>(R.id.btn_next)
        val start = walkthrough.findViewById<View>(R.id.btn_start_app)
        // The display draws a frame each time the page is looked at, which moves the page-turn animation on.
        val screen = Canvas(Bitmap.createBitmap(pager.rootView.width, pager.rootView.height, Bitmap.Config.ARGB_8888))
        fun page(): List<String>? {
            pager.rootView.draw(screen)
            // FragmentPagerAdapter tags each page's fragment as android:switcher:<pager
            // id>:<position>, so this finds the current item's fragment. The result is null while
            // that fragment has no view yet.
            return walkthrough.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.view_pager}:${pager.currentItem}")
                ?.view?.let { AppHost.visibleTexts(it) }
        }

        // This flavor leaves out the parking page: three pages, from the bike one.
        assertEquals(3, pager.adapter!!.count)
        // Each wait also checks which button shows: next on the first two pages and start only on
        // the last.
        assertTrue(host.runUntil { page() == listOf("Alugue uma bicicleta") && next.isShown && !start.isShown })
        next.performClick()
        assertTrue(host.runUntil { page() == listOf("Pague pelo celular") && next.isShown && !start.isShown })
        next.performClick()
        assertTrue(host.runUntil { page() == listOf("Pronto para começar") && start.isShown && !next.isShown })

        start.performClick()
        host.runUntilScreen(IntroductionActivity::class.java)
        // Opening the introduction also finishes the walkthrough.
        assertTrue(walkthrough.isFinishing)
    }

    @Test
    fun theEmptyZenDeskAndBilletScreensOpen(): Unit = AppHost().use { host ->
        assertFalse(host.start(ZenDeskActivity::class.java).isFinishing)
        // isFinishing is false when the screen does not close itself as it is created.
        assertFalse(host.start(BilletActivity::class.java).isFinishing)
    }
}
