package br.com.renvavex.plataformamobc

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.prefs.AppPreferences
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.introduction.IntroductionActivity
import br.com.renvavex.plataformamobc.ui.activities.login.LoginActivity
import br.com.renvavex.plataformamobc.ui.activities.main.MainActivity
import br.com.renvavex.plataformamobc.ui.activities.splash.SplashActivity
import com.google.android.gms.maps.internal.CreatorImpl
import com.google.firebase.provider.FirebaseInitProvider
import com.squareup.picasso.PicassoProvider
import gateway.stub.GatewayServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * Plays the Android host for the app under Robolectric: starts the stand-in gateway, launches
 * SplashActivity as the launcher would, and starts each activity the app asks for, so the app's own
 * code does the routing.
 */
class AppHost : AutoCloseable {
    val gateway = GatewayServer(File("stubs/gateway/gateway-data.json"))
    val screens = ArrayList<Activity>()
    val current: Activity get() = screens.last()

    init {
        // The platform starts the content providers the manifest declares.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java)
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // Google Play services' maps module: the stand-in renderer.
        CreatorImpl.install()
        gateway.start(0)
        System.setProperty("gateway.url", gateway.url)
    }

    val controllers = HashMap<Activity, ActivityController<out Activity>>()

    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T {
        // As the window manager does, the screen in front gets the window focus.
        val controller = Robolectric.buildActivity(cls, intent ?: Intent(RuntimeEnvironment.getApplication(), cls))
            .setup().windowFocusChanged(true)
        val activity = controller.get()
        controllers[activity] = controller
        screens.add(activity)
        return activity
    }

    /** The user closes [screen] at once, before the main thread runs again: the platform destroys it. */
    fun destroy(screen: Activity) {
        controllers.getValue(screen).pause().stop().destroy()
    }

    fun launch(): Activity = start(SplashActivity::class.java)

    /** A device that logged in before: the user token is stored where the app keeps it. */
    fun storeLogin(userToken: String) {
        AppPreferences(RuntimeEnvironment.getApplication(), "renvavex_pref").setUserToken(userToken)
    }

    /** Splash -> Introduction -> "Log in" with Ana's phone, "stay connected" left off: only the access token is kept. */
    fun logInNotKept(): MainActivity {
        launch()
        runUntilScreen(IntroductionActivity::class.java).findViewById<View>(R.id.btn_login).performClick()
        val login = runUntilScreen(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.tiedit_telefone).setText("11999990000")
        login.findViewById<EditText>(R.id.tie_senha).setText("senha123")
        login.findViewById<View>(R.id.bt_login).performClick()
        return runUntilScreen(MainActivity::class.java)
    }

    /** Ana's main screen from the start: her stored login, or one through the login screen that is not kept. */
    fun anaOnMain(kept: Boolean): MainActivity = if (kept) {
        storeLogin("tok-ana-1001")
        launch()
        runUntilScreen(MainActivity::class.java)
    } else logInNotKept()

    /** Runs the main looper (and its clock) until [done] holds, starting every activity the app starts. */
    fun runUntil(seconds: Long = 20, done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            followStartedActivities()
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }

    fun <T : Activity> runUntilScreen(cls: Class<T>, seconds: Long = 20): T {
        check(runUntil(seconds) { cls.isInstance(current) }) { "never reached ${cls.simpleName}; at ${current.javaClass.simpleName}" }
        @Suppress("UNCHECKED_CAST")
        return current as T
    }

    private fun followStartedActivities() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val intent = app.nextStartedActivity ?: return
            val name = intent.component?.className ?: continue
            @Suppress("UNCHECKED_CAST")
            start(Class.forName(name) as Class<Activity>, intent)
        }
    }

    val latestDialog: Dialog? get() = ShadowDialog.getLatestDialog()

    override fun close() {
        gateway.stop()
    }

    companion object {
        /** The texts of the shown TextViews (buttons included) under [view]. */
        fun visibleTexts(view: View): List<String> {
            if (!view.isShown) return emptyList()
            if (view is TextView) return listOf(view.text.toString()).filter { it.isNotBlank() }
            if (view is ViewGroup) return (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
            return emptyList()
        }

        fun screenshot(view: View, file: File) {
            val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            file.parentFile.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
