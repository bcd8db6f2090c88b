/*
 * Shows a blocking status screen whose header image, title, body, button label and footer link
 * come from the buyPopupScreen section of the stored configuration. onCreate builds the
 * preferences helper first, because the title and every view value are read through it. The buy
 * button opens ConfirmBuyActivity for a result, and the footer text opens BrowserActivity with the
 * footer URL. When that browser returns RESULT_OK under MAX_DAYS, this screen passes RESULT_OK
 * back to its caller and closes.
 */
package br.com.renvavex.plataformamobc.ui.activities.status

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import app.contracts.AppComponent
import app.forms.AppConstants
import app.models.AppModule
import app.prefs.AppPreferences
import app.ui.base2.BaseActivity
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.buypass.ConfirmBuyActivity
import br.com.renvavex.plataformamobc.ui.activities.webview.BrowserActivity
import com.google.android.material.button.MaterialButton
import x.g.a.u_2

class StatusBlockActivity : BaseActivity() {

    lateinit var appPreferenceHelper: AppPreferences

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // Only a RESULT_OK for MAX_DAYS, the code the footer link uses, forwards success
                // and closes this screen; any other request code does nothing here.
                AppConstants.MAX_DAYS -> {
                    setResult(RESULT_OK)
                    finish()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_status_block)
        this.appPreferenceHelper = AppComponent.builder().appModule(AppModule(this)).build().appPreferences()

        val mToolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(mToolbar)

        val ab = supportActionBar
        ab?.setDisplayHomeAsUpEnabled(true)
        ab?.setHomeButtonEnabled(true)

        appPreferenceHelper.getScreenLanguages()?.firstOrNull { it.name == "BUTTON_BUY_PASS" }?.title?.let { title = it }

        val config = appPreferenceHelper.getConfiguration()
        val buyPopupScreen = config.layout?.buyPopupScreen

        val colorInt = ContextCompat.getColor(this, R.color.colorPrimary)
        // Masking drops the alpha byte so the hex fits a font tag, e.g. 0xFF3F51B5 becomes
        // "#3f51b5".
        val mhxColor = "#" + String.format("%06x", colorInt and 0x00_ffffff)

        // A missing buyPopupScreen, footerText, description or text throws here and stops the
        // screen from opening; only the url may be null.
        val description = buyPopupScreen?.footerText!!.description!!
        val text = buyPopupScreen.footerText!!.text!!
        val urlRessuscitacao = buyPopupScreen.footerText!!.url

        // The footer text holds a "<<link>>" marker that is replaced by the highlighted link text
        val rl = description.split("<<link>>")
        // The description needs at least one marker or rl[1] throws, and text after a second
        // marker is dropped; "Read <<link>> now" with text "terms" gives "Read  <font
        // color=#3f51b5>terms</font>  now".
        val s: String = rl[0] + " <font color=$mhxColor>$text</font> " + rl[1]

        val urlImage = buyPopupScreen.urlImage?:""

         val htmlAsSpanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(s, Html.FROM_HTML_MODE_COMPACT) else Html.fromHtml(s)

        val ivHeader = findViewById<ImageView>(R.id.iv_header_image)
        // With no image URL the header keeps its layout content, and any exception from the
        // loading chain is discarded.
        if (urlImage.isNotEmpty()) {
            try {
                u_2.d().f(urlImage).b(ivHeader, null)
            } catch (e: Exception) {
            }
        }

        findViewById<TextView>(R.id.tv_header_title).text = buyPopupScreen.title

        findViewById<TextView>(R.id.tv_header_body).text = buyPopupScreen.description

        findViewById<MaterialButton>(R.id.bt_resume_regularize_now).text = buyPopupScreen.buttonLabel

        findViewById<TextView>(R.id.tv_resume_button_not_now).text = htmlAsSpanned

        findViewById<MaterialButton>(R.id.bt_resume_regularize_now).setOnClickListener {
            val intent = Intent(this@StatusBlockActivity, ConfirmBuyActivity::class.java)
            startActivityForResult(intent, AppConstants.BOX_COUNT)
        }

        findViewById<TextView>(R.id.tv_resume_button_not_now).setOnClickListener {

            val data = Bundle()
            data.putString("url", urlRessuscitacao)
            val activity = this@StatusBlockActivity
            // This is the request code that onActivityResult reacts to.
            val requestKey = AppConstants.MAX_DAYS
            val intent = Intent(activity, BrowserActivity::class.java)
            intent.putExtras(data)
            if (intent.resolveActivity(activity.packageManager) != null) {
                activity.startActivityForResult(intent, requestKey)
            } else {
                Log.d("ImplicitIntents", "Can't handle this intent!")
            }
            // The fade runs even when the intent did not resolve and nothing was started.
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }
    }

    /**
     * Up navigation finishes without setting a result, so the caller gets the default cancelled
     * outcome.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
}
