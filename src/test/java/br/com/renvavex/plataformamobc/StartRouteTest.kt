/*
 * Launches the app fresh against the host's gateway and checks where the start route ends. The
 * first test lets the splash open a session on the gateway and reach the introduction with both of
 * its buttons shown. The second test clears the gateway's sessions from a side thread as soon as
 * one appears. The next request is then refused, so the splash stays the only screen and a dialog
 * shows the refusal.
 */
package br.com.renvavex.plataformamobc

import android.os.Looper
import android.widget.TextView
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.introduction.IntroductionActivity
import com.google.android.material.button.MaterialButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartRouteTest {

    @Test
    fun newDeviceOpensASessionLoadsInfoAndReachesIntroduction() = AppHost().use { host ->
        host.launch()
        val intro = host.runUntilScreen(IntroductionActivity::class.java)
        assertEquals(1, host.gateway.state.sessions.size)
        assertTrue(PlataformaMobcApplication.cache.containsKey("sessioId"))
        assertTrue(intro.findViewById<MaterialButton>(R.id.btn_login).isShown)
        assertTrue(intro.findViewById<MaterialButton>(R.id.btn_register).isShown)
    }

    @Test
    fun infoRefusedByTheGatewayShowsItsMessageAndStaysOnSplash() = AppHost().use { host ->
        // The gateway forgets the session as soon as it has opened it, so the ws4 that follows is refused.
        val sessions = host.gateway.state.sessions
        // Polls every millisecond with a 20-second cap, so the thread ends even if no session ever
        // opens. The join below waits for the clear before the dialog is awaited.
        val expire = Thread {
            val deadline = System.currentTimeMillis() + 20_000
            // synchronized: each look reads the map afresh from the gateway's thread
            while (synchronized(sessions) { sessions.isEmpty() } && System.currentTimeMillis() < deadline) Thread.sleep(1)
            synchronized(sessions) { sessions.clear() }
        }.apply { start() }
        val splash = host.launch()
        expire.join()
        assertTrue(host.runUntil { host.latestDialog?.isShowing == true })
        val texts = AppHost.visibleTexts(host.latestDialog!!.window!!.decorView)
        assertTrue(texts.toString(), texts.any { it.contains("sessão expirou") })
        // The refusal opens no later screen: the list holds only the launched splash.
        assertEquals(listOf(splash), host.screens)
    }
}
