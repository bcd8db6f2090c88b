/*
 * Displays the stored user's wallet value as text and closes when the back icon is tapped. To get
 * AppPreferences, it builds an app component from a new AppModule and Session. It then reads the
 * saved user and shows that user's wallet stringValue.
 */
package br.com.renvavex.plataformamobc.ui.activities.wallet

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.prefs.AppPreferences
import app.contracts.AppComponent as DaggerAppComponent
import app.models.AppModule
import app.models.Session
import app.ui.base2.BaseActivity
import br.com.renvavex.mobfacil.R
import kotlinx.android.synthetic.main.activity_saldo_renvavex.*

class SaldoRenvavexActivity : BaseActivity() {

    // Assigned in onCreate from the component. Reading it before then throws
    // UninitializedPropertyAccessException.
    lateinit var appPreferenceHelper: AppPreferences

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_saldo_renvavex)
        val appComponent = DaggerAppComponent.builder()
                .appModule(AppModule(this))
                .session(Session())
                .appModule(AppModule(this))
                .build()

        appPreferenceHelper = appComponent.appPreferences

        // Stays null if no user is stored or the user has no wallet, and in that case the credits
        // text is set to null.
        var saldoInternoUsuario: String? = null
        appPreferenceHelper.user?.let { user ->
            saldoInternoUsuario = user.wallet?.stringValue
        }
        tv_credits_renvavex.text = saldoInternoUsuario

        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })

    }

    override fun onResume() {
        super.onResume()
    }

}
