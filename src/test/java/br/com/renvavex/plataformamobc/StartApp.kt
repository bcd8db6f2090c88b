package br.com.renvavex.plataformamobc

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): the stand-in gateway and the app from SplashActivity, routed by the
 * app itself. Prints each screen reached with its visible texts; the last one goes to
 * target/last-screen.png. Run with `mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false`;
 * `-Dstart.token=tok-ana-1001` starts it with a stored login.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        AppHost().use { host ->
            System.getProperty("start.token")?.let { host.storeLogin(it) }
            host.launch()
            var shown = 0
            host.runUntil(seconds = (System.getProperty("start.seconds") ?: "15").toLong()) {
                while (shown < host.screens.size - 1) {
                    val activity = host.screens[shown++]
                    println("== screen: ${activity.javaClass.simpleName}")
                    AppHost.visibleTexts(activity.window.decorView).forEach { println("   $it") }
                }
                false
            }
            val last = host.current
            val root = last.window.decorView
            println("== last screen: ${last.javaClass.simpleName}")
            AppHost.visibleTexts(root).forEach { println("   $it") }
            host.latestDialog?.takeIf { it.isShowing }?.let { dialog ->
                println("== dialog:")
                AppHost.visibleTexts(dialog.window!!.decorView).forEach { println("   $it") }
            }
            AppHost.screenshot(root, File("target/last-screen.png"))
            println("== wrote target/last-screen.png")
        }
    }
}
