/*
 * Shows the help screen. It inflates its layout, installs the layout's toolbar as the action bar
 * with an Up button, sets the help title, and finishes when that Up button is pressed.
 */
package br.com.renvavex.plataformamobc.ui.fragments.dialog

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import br.com.renvavex.mobfacil.R

class ImageBUActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_bu)
        // The layout must contain a Toolbar with this id, because the non-null cast fails on
        // creation otherwise.
        val toolbar = findViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)

        val ab = supportActionBar
        ab?.setDisplayHomeAsUpEnabled(true)
        ab?.setHomeButtonEnabled(true)

        setTitle(R.string.help)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up finishes this activity instead of navigating to a declared parent.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        // Respond to the action bar's Up/Home button
        return super.onOptionsItemSelected(item)
    }

}
