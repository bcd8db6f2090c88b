/*
 * Opens the rates screen. It builds the app component to reach stored preferences and takes the
 * toolbar title from the saved screen-language entries. On first creation it places the rate tabs
 * fragment in its container, and pressing Up closes the activity.
 */
package br.com.renvavex.plataformamobc.ui.fragments.rate

import android.os.Bundle
import android.view.MenuItem
import app.contracts.AppComponent
import app.models.AppModule
import app.openrate.OpenRateTabsFragment
import app.prefs.AppPreferences
import app.ui.base2.BaseActivity
import app.ui.helpers.addFragment
import app.ui.helpers.setupToolbar
import br.com.renvavex.mobfacil.R

class RateActivity : BaseActivity() {

    lateinit var preferenceHelper: AppPreferences
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ticket)

        preferenceHelper = AppComponent.builder()
                .appModule(AppModule(this))
                .build().appPreferences()

        val languages = preferenceHelper.getScreenLanguages()
        // Looks for the entry named BUTTON_PAYMENT_FARES. A null or empty list, or no matching
        // name, gives null.
        val buttonPaymentFares = if (!languages.isNullOrEmpty()) languages.firstOrNull { it.name == "BUTTON_PAYMENT_FARES" }
        else null
        // A missing entry and an entry with a null title both leave the toolbar title empty.
        val title = if (buttonPaymentFares != null) buttonPaymentFares.title ?: "" else ""
        setupToolbar(this, R.id.toolbar, title, true)

        // After recreation the fragment manager restores the fragment it already holds, so adding
        // it again would stack a second copy in the container.
        if (savedInstanceState == null) {
            addFragment(this, R.id.container, OpenRateTabsFragment())
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        // Respond to the action bar's Up/Home button
        return super.onOptionsItemSelected(item)
    }

}
