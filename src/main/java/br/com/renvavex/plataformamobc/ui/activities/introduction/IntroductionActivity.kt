/*
 * Runs the welcome screen shown before sign-in. onCreate loads stored preferences once and opens
 * the terms dialog when the saved user's legal agreement says so. It then adjusts sponsor, logo
 * and background visuals through flavor checks, fills the title and subtitle from the INTRO_LABEL
 * screen-language entry, and loads an optional remote logo. Two ButtonClickListener instances,
 * told apart by index, route to login or to registration, which is either a web page or the in-app
 * account form depending on flavor.
 */
package br.com.renvavex.plataformamobc.ui.activities.introduction

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import app.prefs.AppPreferences
import app.contracts.AppComponent
import app.models.AppModule
import app.parking.model.ScreenName
import app.forms.hasOwnIntroArtwork
import app.forms.hasOwnIntroBackground
import app.forms.hasOwnIntroImage
import app.forms.hasOwnIntroTheme
import app.forms.hidesSponsorImage
import app.forms.showsIntroLogos
import app.forms.showsSponsorshipItem
import app.ui.base2.BaseActivity
import app.ui.dialog.TermsDialogFragment
import app.ui.helpers.setColorFilterMultiply
import app.ui.helpers.showDialogFragment
import br.com.renvavex.mobfacil.BuildConfig
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.createaccount.CreateAccountActivity
import br.com.renvavex.plataformamobc.ui.activities.login.LoginActivity
import br.com.renvavex.plataformamobc.ui.activities.webview.BrowserActivity
import com.google.android.material.button.MaterialButton
import com.squareup.picasso.Picasso

class IntroductionActivity : BaseActivity(), TermsDialogFragment.TermsDialogListener {

    private lateinit var appPreferenceHelper: AppPreferences
    /**
     * Passed to BrowserActivity as the url extra in the bicicletar and marica flavors. It is
     * public and mutable, so it can be changed before a click.
     */
    var registerUrl = "https://www.transit-portal.example/siteoficial/registro.aspx"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_introduction)

        appPreferenceHelper = AppComponent.builder()
            .appModule(AppModule(this))
            .build().appPreferences()

        val user = appPreferenceHelper.getUser()
        // Null when there is no user or no agreement data, so only an explicit true opens the
        // dialog.
        val hasLegal = user?.legalAgreement?.hasLegal

        if (hasLegal == true ) {
            showDialogFragment(this, TermsDialogFragment())
        }

        // The sponsor image check runs only when the sponsorship item is not shown.
        if (showsSponsorshipItem()) {
            findViewById<View>(R.id.item_patrocinio).visibility = View.VISIBLE
        } else if (hidesSponsorImage()) {
            findViewById<ImageView>(R.id.img_sponsors).visibility = View.GONE
        }

        findViewById<ImageView>(R.id.img_logo_1).visibility = if (showsIntroLogos()) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.img_logo_2).visibility = if (showsIntroLogos()) View.VISIBLE else View.GONE

        // Flavors with their own intro background keep it untinted
        if (!hasOwnIntroBackground() &&
            !hasOwnIntroArtwork() &&
            !showsIntroLogos() &&
            !hasOwnIntroImage() &&
            !hasOwnIntroTheme()) {
            findViewById<AppCompatImageView>(R.id.iv_background).setColorFilterMultiply(ContextCompat.getColor(this, R.color.colorPrimary))
        }

        // Without a matching entry, the title and subtitle keep the texts from the layout.
        val screen = appPreferenceHelper.getScreenLanguages()?.firstOrNull { it.name == ScreenName.INTRO_LABEL.name}
        screen?.let {
            findViewById<TextView>(R.id.tv_title_intro).text = it.title
            findViewById<TextView>(R.id.tv_subtitle_intro).text = it.description
        }

        findViewById<MaterialButton>(R.id.btn_login).setOnClickListener(ButtonClickListener(0,this))
        findViewById<MaterialButton>(R.id.btn_register).setOnClickListener(ButtonClickListener(1,this))

        // A null or empty URL leaves the logo view as inflated.
        val logoZae = appPreferenceHelper.getConfiguration().zaeLogoUrl
        if (logoZae != null) {
            val imgLogoZae = findViewById<ImageView>(R.id.img_logo_zae_intro)
            if (logoZae.isNotEmpty()) {
                try {
                    // Any exception thrown while starting the load is ignored, so a bad logo URL
                    // does not stop the screen from opening. The null callback means load failures
                    // are not reported.
                    Picasso.get().load(logoZae).into(imgLogoZae, null)
                } catch (ignore: Exception) {
                }
            }
        }
    }

    override fun onTermsAccepted() {

    }

    override fun onTermsDenied() {

    }

    // index 0 opens login, index 1 opens registration
    class ButtonClickListener(private val index: Int, private val activity: IntroductionActivity) : View.OnClickListener {

        /**
         * Any index other than 0 or 1 does nothing.
         */
        override fun onClick(view: View) {
            when (index) {
                0 -> {
                    activity.startActivityClearTask(LoginActivity::class.java)
                }
                1 -> {
                    if (BuildConfig.FLAVOR == "bicicletar" || BuildConfig.FLAVOR == "marica") {
                        // The browser screen gets the fixed title Cadastro and whatever
                        // registerUrl the activity holds at click time.
                        val bundle = Bundle()
                        bundle.putString("title", "Cadastro")
                        bundle.putString("url", activity.registerUrl)
                        activity.startActivityWithExtras(BrowserActivity::class.java, bundle)
                    } else {
                        activity.startActivityClearTask(CreateAccountActivity::class.java)
                    }
                }
            }
        }
    }
}
