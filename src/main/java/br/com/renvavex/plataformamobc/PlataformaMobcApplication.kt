/*
 * Application-wide setup: the application object turns on vector-resource compatibility, builds
 * the app component and fills the companion-object globals (instance, analytics, an empty string
 * cache, a default location) that other classes read statically. The lateinit globals throw if
 * they are read before onCreate has assigned them.
 */
package br.com.renvavex.plataformamobc

import android.content.Context
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import app.contracts.AppComponent as DaggerApplicationComponent
import app.contracts.Displayable
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.HashMap

class PlataformaMobcApplication : MultiDexApplication() {
    val tag = "MobcApplication"
    lateinit var appComponent: Displayable

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex.install runs here, before onCreate, so classes in secondary dex files can
        // already be loaded during startup.
        MultiDex.install(this)
    }

    companion object {
        @JvmField var sessionKey = ""

        lateinit var cache: HashMap<String, String>
        var instance: PlataformaMobcApplication? = null

        lateinit var analytics: FirebaseAnalytics
        lateinit var defaultLocation: LatLng
    }

    override fun onCreate() {
        super.onCreate()

        // Ativa patches de vetores para compatibilidade retroativa
        // Isso faz com que o layout inflater reconheça XMLs recentes em versões antigas do Android
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        // instance is assigned before the other setup, so code started from here on can reach the
        // application through the companion object.
        instance = this
        appComponent = DaggerApplicationComponent.create()
        analytics = FirebaseAnalytics.getInstance(this)
        cache = HashMap<String, String>()
        applicationContext.getSharedPreferences(
            "br.com.mobc.alelocar",
            Context.MODE_PRIVATE
        ).edit()
        defaultLocation = LatLng(0.0, 0.0)
    }

    override fun onTerminate() {
        super.onTerminate()
        Log.d(tag, "MobcApplication.onTerminate()")
    }
}
