/*
 * Hosts the usage history list the same way as the purchase history screen. It sets up the toolbar
 * with up-navigation, takes its title from the screen-language entry BUTTON_USE_HISTORY if
 * present, and places UsageFragment into the container on first creation only.
 */
package br.com.renvavex.plataformamobc.ui.activities.history

import android.os.Bundle
import app.prefs.AppPreferences
import app.contracts.AppComponent
import app.models.AppModule
import app.ui.base2.BaseActivity
import app.history.ui.UsageFragment
import app.ui.helpers.addFragment
import br.com.renvavex.mobfacil.R

class HistoricoUtilizadosActivity : BaseActivity() {
    private lateinit var appPreferenceHelper: AppPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reuses the purchase history layout, so that layout must keep the toolbar and container
        // ids this screen looks up.
        setContentView(R.layout.activity_historico_compra)
        setSupportActionBar(findViewById(R.id.toolbar))

        appPreferenceHelper = AppComponent.builder()
            .appModule(AppModule(this))
            .build().appPreferences()

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        val screen = appPreferenceHelper.getScreenLanguages()?.firstOrNull { it.name == "BUTTON_USE_HISTORY" }
        screen?.title?.let {
            title = it
        }

        if (savedInstanceState == null)
            addFragment(this, R.id.container, UsageFragment())
    }
}
