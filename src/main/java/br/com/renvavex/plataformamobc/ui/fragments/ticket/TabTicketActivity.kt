/*
 * Shows the fares screen with a fixed title from string resources. It adds the wallet tabs
 * fragment on first creation and finishes when Up is pressed.
 */
package br.com.renvavex.plataformamobc.ui.fragments.ticket

import android.os.Bundle
import android.view.MenuItem
import app.openrate.WalletTabFragment
import app.ui.base2.BaseActivity
import app.ui.helpers.addFragment
import app.ui.helpers.setupToolbar
import br.com.renvavex.mobfacil.R

class TabTicketActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ticket)

        val title = getString(R.string.tarifa)
        setupToolbar(this, R.id.toolbar, title, true)

        // Skipped on recreation, since the fragment manager restores the fragment added the first
        // time.
        if (savedInstanceState == null) {
            addFragment(this, R.id.container, WalletTabFragment())
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up closes this activity rather than opening a parent screen.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        // Respond to the action bar's Up/Home button
        return super.onOptionsItemSelected(item)
    }

}
