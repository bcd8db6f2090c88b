/*
 * Shows the activity_billet layout; it reads no extras and binds no views or listeners.
 */
package br.com.renvavex.plataformamobc.ui.activities.billet

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import br.com.renvavex.mobfacil.R

class BilletActivity : AppCompatActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_billet)
    }
}
