/*
 * Builds the About screen. onCreateView inflates the layout, gets AppPreferences from a newly
 * built AppComponent and fills in the version footer. onViewCreated then fills text and the logo
 * from the stored configuration, hides empty fields and wires each tappable view to an
 * AboutClickListener. appPreferenceHelper is lateinit and set only in onCreateView, which Android
 * runs before onViewCreated; the listeners read it again on every click.
 */
package app.about

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import app.contracts.AppComponent
import app.models.AppModule
import app.prefs.AppPreferences
import app.ui.base.NavigationFragment
import br.com.renvavex.mobfacil.R
import com.squareup.picasso.Picasso

/**
 * About Us Fragment
 */
class AboutFragment : NavigationFragment() {

    lateinit var appPreferenceHelper: AppPreferences

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_about_app, container, false)

        val appComponent = AppComponent.builder()
            .appModule(AppModule(context))
            .build()

        appPreferenceHelper = appComponent.appPreferences
        try {
            val tvVersion: TextView = view.findViewById<TextView>(R.id.text_view_version)
            // The footer is formatted with the package's versionName. The argument is null when
            // the fragment has no activity. A NameNotFoundException only prints its stack trace,
            // and the view is still returned.
            tvVersion.setText(
                resources.getString(
                    R.string.footer,
                    activity?.packageManager?.getPackageInfo(
                        requireActivity().packageName, 0
                    )
                        ?.versionName
                )
            )
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return view
    }

    /**
     * The view is shown only for non-null, non-empty text, and isVisible = false sets GONE so it
     * takes no space. Text is assigned only when shown, so a hidden view keeps its earlier text.
     */
    fun bindTextOrHide(textView: TextView, text: String?) {
        text.isNullOrEmpty().not().let {
            textView.isVisible = it
            if (it) textView.text = text
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Only the first screen-language entry named HOME is used; without one, tv_description
        // keeps its layout text.
        appPreferenceHelper.screenLanguages?.find { x -> x.name == "HOME" }?.let {
            view.findViewById<TextView>(R.id.tv_description).text = it.description
        }

        appPreferenceHelper.configuration.let { configuration ->

            configuration.logoUrl?.let { logoUrl ->
                requireContext()
                val ivLogoProject = view.findViewById<ImageView>(R.id.iv_logo_project)
                // A null or empty logoUrl leaves the image view as laid out.
                if (logoUrl.isNotEmpty()) {
                    try {
                        Picasso.get().load(logoUrl).into(ivLogoProject, null)
                    } catch (e: Exception) {
                        // a logo that cannot be loaded is simply not shown
                    }
                }
            }
            bindTextOrHide(view.findViewById(R.id.btn_email), configuration.email)
            bindTextOrHide(view.findViewById(R.id.btn_phone), configuration.phone)
            bindTextOrHide(view.findViewById(R.id.btn_facebook), configuration.facebook)
            bindTextOrHide(view.findViewById(R.id.btn_twitter), configuration.twitter)
            bindTextOrHide(view.findViewById(R.id.tv_url), configuration.website)

            view.findViewById<TextView>(R.id.btn_contact_us).setText(
                resources.getString(R.string.contact_us)
            )

            // Add listeners
            view.findViewById<TextView>(R.id.tv_url).setOnClickListener(AboutClickListener(0, this))
            // These numbers must match the branches in AboutClickListener.onClick; tv_url was
            // given 0 just above.
            view.findViewById<TextView>(R.id.btn_facebook).setOnClickListener(AboutClickListener(1, this))
            view.findViewById<TextView>(R.id.btn_twitter).setOnClickListener(AboutClickListener(2, this))
            view.findViewById<TextView>(R.id.btn_phone).setOnClickListener(AboutClickListener(3, this))
            view.findViewById<TextView>(R.id.btn_email).setOnClickListener(AboutClickListener(4, this))
            view.findViewById<TextView>(R.id.tv_term).setOnClickListener(AboutClickListener(5, this))

            // Only an empty termsUrl hides the terms link. A null one makes the comparison false,
            // so the link stays visible with its listener attached.
            if (appPreferenceHelper.configuration.termsUrl?.isEmpty() == true) {
                val tvTerm: TextView = view.findViewById(R.id.tv_term)
                tvTerm.visibility = View.GONE
            }

          val tvContactUsNew: TextView = view.findViewById(R.id.btn_contact_us)
            tvContactUsNew.setOnClickListener(AboutClickListener(6, this))

        }
    }

}
