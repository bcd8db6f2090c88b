/*
 * Shows a payment slip saved earlier in preferences. The activity reads the JSON under
 * PREF_KEY_BOLETO, parses it with the preferences' Gson into a response holder, and fills the
 * screen's text views from the slip it contains. It also keeps that slip in billetInfo for the
 * share button. The copy button copies whatever the barcode text view currently shows. The back
 * button restarts MainActivity in a fresh task.
 */
package br.com.renvavex.plataformamobc.ui.activities.billet

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import app.model.PaymentSlip
import app.api.model.BoletoResponseHolder as BoletoResponse
import app.prefs.AppPreferences
import app.contracts.AppComponent as DaggerAppComponent
import app.models.AppModule
import app.ui.base2.BaseActivity
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.main.MainActivity
import com.google.android.material.button.MaterialButton

class BarcodeActivity : BaseActivity() {
    private lateinit var appPreferenceHelper: AppPreferences
    /**
     * Starts as an empty PaymentSlip and is replaced only when the stored JSON yields a response
     * with a slip; share then sends an empty string if paymentNumber is null.
     */
    private var billetInfo = PaymentSlip()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_barcode)
        // Initialize Dagger and AppPreferences
        val appComponent = DaggerAppComponent.builder()
            .appModule(AppModule(this))
            .build()
        appPreferenceHelper = appComponent.appPreferences()

        // Looks up the texts of the payment slip screen
        val screenTexts = appPreferenceHelper.getScreens()?.firstOrNull { it.name == "PAYMENT_SLIP_SCREEN" }

        findViewById<MaterialButton>(R.id.btn_code_barcode).setOnClickListener{
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val tv_code_value = findViewById<TextView>(R.id.tv_code_barcode)
            clipboard.text = tv_code_value.text.toString()
            Toast.makeText(this, "Código copiado!", Toast.LENGTH_SHORT).show()
        }

        // When nothing has been stored, an empty JSON object is used instead, so parsing still has
        // a document to read.
        val stringBillet = appPreferenceHelper.prefs.getString(
            "PREF_KEY_BOLETO",
            "{}"
        )

        var client_holder: BoletoResponse =
            appPreferenceHelper.gson.fromJson(stringBillet, BoletoResponse::class.java)
        client_holder.response?.apply {
            boleto?.apply {
                // Kept so the share listener sends the same slip that is shown on screen.
                billetInfo = this
                findViewById<TextView>(R.id.tv_title).text = title
                findViewById<TextView>(R.id.tv_values).text = value
                findViewById<TextView>(R.id.tv_description).text = description
                findViewById<TextView>(R.id.tv_vencimento).text = expiration
                findViewById<TextView>(R.id.tv_code_barcode).text = paymentNumber
            }

        }

        findViewById<MaterialButton>(R.id.btn_share).setOnClickListener {
            val shareText = billetInfo.paymentNumber ?: ""
            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, shareText)
                type = "text/plain"
            }
            // The chooser is given an empty title.
            val shareIntent = Intent.createChooser(sendIntent, "")
            startActivity(shareIntent)
        }

        findViewById<TextView>(R.id.iv_back).setOnClickListener {
            val intent = Intent(this, MainActivity::class.java).apply {
                // NEW_TASK with CLEAR_TASK plus finishAffinity removes this screen and the
                // activities below it, so back navigation cannot return here.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            startActivity(intent)
            finishAffinity()
        }
    }
}
