/*
 * Shows the message inbox screen. On creation it builds a component to read stored preferences,
 * takes the toolbar title from the screen-language entry named "BUTTON_MESSAGES" (an empty title
 * if there is none) and places an InboxFragment in the container. The toolbar's up button closes
 * the activity.
 */
package br.com.renvavex.plataformamobc.ui.activities.message

import android.os.Bundle
import android.view.MenuItem
import app.contracts.AppComponent
import app.models.AppModule
import app.prefs.AppPreferences
import app.ui.base2.BaseActivity
import app.ui.helpers.addFragment
import app.ui.helpers.setupToolbar
import app.ui.inbox.InboxFragment
import br.com.renvavex.mobfacil.R

class MessageActivity : BaseActivity() {

  private lateinit var appPreferenceHelper: AppPreferences

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_message)

    val component = AppComponent.builder().appModule(AppModule(this)).build()
    appPreferenceHelper = component.appPreferences()

    supportActionBar?.setDisplayHomeAsUpEnabled(true)

    val title = appPreferenceHelper.screenLanguages?.find { it.name == "BUTTON_MESSAGES" }?.title ?: ""
    setupToolbar(this, R.id.toolbar, title, true)

    // Add the fragment only on a fresh start, because after recreation the fragment manager
    // restores the existing one and adding again would stack a second inbox.
    if (savedInstanceState == null) {
      addFragment(this, R.id.container, InboxFragment())
    }
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    // The up arrow just finishes this activity, and every other item is left to the base class.
    if (item.itemId == android.R.id.home) {
      finish()
      return true
    }
    return super.onOptionsItemSelected(item)
  }
}
