/*
 * Hosts the purchase history list on its own screen. After inflating the layout and enabling
 * toolbar up-navigation, it takes the title from the stored screen-language entry named
 * BUTTON_BUY_HISTORY when one exists; otherwise the default title stays. It then adds
 * PurchaseHistoryFragment to the container.
 */
package br.com.renvavex.plataformamobc.ui.activities.history

import android.os.Bundle
import app.prefs.AppPreferences
import app.contracts.AppComponent
import app.models.AppModule
import app.ui.base2.BaseActivity
import app.history.ui.PurchaseHistoryFragment
import app.ui.helpers.addFragment
import br.com.renvavex.mobfacil.R

class HistoricoCompraActivity : BaseActivity() {
    private lateinit var appPreferenceHelper: AppPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_historico_compra)
        setSupportActionBar(findViewById(R.id.toolbar))

        appPreferenceHelper = AppComponent.builder()
            .appModule(AppModule(this))
            .build().appPreferences()

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        val screen = appPreferenceHelper.getScreenLanguages()?.firstOrNull { it.name == "BUTTON_BUY_HISTORY" }
        screen?.title?.let {
            title = it
        }

        // A restored activity already gets its fragment back from the fragment manager, so adding
        // it again would stack a duplicate on top.
        if (savedInstanceState == null)
            addFragment(this, R.id.container, PurchaseHistoryFragment())
    }
}
