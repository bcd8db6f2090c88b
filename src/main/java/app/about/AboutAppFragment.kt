/*
 * Shows the app's "about" screen. onCreateView inflates the layout, gets an AppPreferences from a
 * freshly built component and writes the version name into the footer. onViewCreated then reads
 * the stored configuration from that helper to fill the description, logo and contact entries,
 * hiding entries whose value is missing. It also wires each entry's click: web links go to
 * BrowserActivity under the "url" key, the phone opens the dialer, and email opens a mail chooser.
 * The order matters because onViewCreated relies on the helper assigned in onCreateView, which the
 * fragment lifecycle runs first.
 */
package app.about

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.contracts.AppComponent as DaggerAppComponent
import app.models.AppModule
import app.prefs.AppPreferences
import app.ui.base.NavigationFragment
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.webview.BrowserActivity
import com.squareup.picasso.Picasso

class AboutAppFragment : NavigationFragment() {

    /**
     * Assigned only in onCreateView; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appPreferenceHelper: AppPreferences

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_about_app, container, false)
        // A new component and module are built on every view creation, so the helper is not shared
        // with other screens through this field.
        appPreferenceHelper = DaggerAppComponent.builder()
            .appModule(AppModule(context))
            .build()
            .appPreferences()

        // getPackageInfo throws NameNotFoundException when the package is unknown; catching it
        // still returns the inflated view, with the version text left as in the layout.
        try {
            val textViewVersionCode = view.findViewById(R.id.text_view_version) as TextView
            // The version name fills the footer format argument; if the fragment has no activity,
            // the argument is null.
            textViewVersionCode.text = resources.getString(
                R.string.footer,
                activity?.packageManager?.getPackageInfo(requireActivity().packageName, 0)?.versionName
            )
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return view
    }

    /**
     * Null and "" both hide the view with GONE so it takes no space; any other value makes it
     * visible and sets its text, e.g. an email of "" hides btn_email.
     */
    fun setTextOrHide(textView: TextView, text: String?) {
        when {
            text.isNullOrEmpty() -> textView.visibility = View.GONE
            else -> {
                textView.visibility = View.VISIBLE
                textView.text = text
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Uses the first screen-language entry named "HOME_PROJECT"; with a null list or no match
        // the description keeps its layout text.
        appPreferenceHelper.screenLanguages?.firstOrNull { it.name == "HOME_PROJECT" }?.run {
            requireView().findViewById<TextView>(R.id.tv_description).text = description
        }

        // The logo is loaded only for a non-null, non-empty URL; any exception from Picasso is
        // swallowed, leaving the image as in the layout.
        appPreferenceHelper.configuration.logoUrl?.let {
            val context = requireContext()
            val logoProject: ImageView = requireView().findViewById(R.id.iv_logo_project)
            if (it.isNotEmpty()) {
                try {
                    Picasso.get().load(it).into(logoProject)
                } catch (ignored: Exception) {}
            }
        }

        // Each of these five views is hidden when its configuration value is null or empty.
        setTextOrHide(requireView().findViewById(R.id.btn_email), appPreferenceHelper.configuration.email)
        setTextOrHide(requireView().findViewById(R.id.btn_phone), appPreferenceHelper.configuration.phone)
        setTextOrHide(requireView().findViewById(R.id.btn_facebook), appPreferenceHelper.configuration.facebookUrl)
        setTextOrHide(requireView().findViewById(R.id.btn_twitter), appPreferenceHelper.configuration.twitterUrl)
        setTextOrHide(requireView().findViewById(R.id.tv_url), appPreferenceHelper.configuration.websiteUrl)
        // The contact button text is set from resources, unlike the other entries.
        requireView().findViewById<TextView>(R.id.btn_contact_us).text = resources.getString(R.string.contact_us)

        // Click handlers read the configuration when clicked, not when bound, and pass the URL to
        // BrowserActivity under the "url" key.
        requireView().findViewById<TextView>(R.id.tv_url).setOnClickListener {
            val bundle: Bundle = Bundle()
            bundle.putString("url", appPreferenceHelper.configuration.websiteUrl)
            launchImplicitActivity(BrowserActivity::class.java, bundle)
        }

        requireView().findViewById<TextView>(R.id.btn_facebook).setOnClickListener {
            val bundle: Bundle = Bundle()
            bundle.putString("url", appPreferenceHelper.configuration.facebookUrl)
            launchImplicitActivity(BrowserActivity::class.java, bundle)
        }

        requireView().findViewById<TextView>(R.id.btn_twitter).setOnClickListener {
            val bundle: Bundle = Bundle()
            bundle.putString("url", appPreferenceHelper.configuration.twitterUrl)
            launchImplicitActivity(BrowserActivity::class.java, bundle)
        }

        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed.
        requireView().findViewById<TextView>(R.id.btn_phone).setOnClickListener {
            val phone = appPreferenceHelper.configuration.phone
            val callIntent = Intent(Intent.ACTION_DIAL)
            callIntent.data = Uri.parse("tel:${phone}")
            startActivity(callIntent)
        }

        requireView().findViewById<TextView>(R.id.btn_email).setOnClickListener {
            val email = appPreferenceHelper.configuration.email
            // The message/rfc822 type narrows the chooser to apps that handle email; EXTRA_EMAIL
            // takes an array of recipients.
            val emailIntent = Intent(Intent.ACTION_SEND)
            emailIntent.type = "message/rfc822"
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.atendimento))
            emailIntent.putExtra(Intent.EXTRA_TEXT, "")
            // Without an app that can take the intent, startActivity throws
            // ActivityNotFoundException, which is turned into a toast.
            try {
                startActivity(Intent.createChooser(emailIntent, "Send mail..."))
            } catch (ex: ActivityNotFoundException) {
                Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show()
            }
        }

        requireView().findViewById<TextView>(R.id.tv_term).setOnClickListener {
            val bundle: Bundle = Bundle()
            bundle.putString("url", appPreferenceHelper.configuration.termsUrl)
            launchImplicitActivity(BrowserActivity::class.java, bundle)
        }

        // The terms link is hidden only when termsUrl is exactly empty; a null termsUrl leaves it
        // visible.
        if (appPreferenceHelper.configuration.termsUrl?.isEmpty() == true) {
            (requireView().findViewById(R.id.tv_term) as TextView).visibility = View.GONE
        }

        requireView().findViewById<TextView>(R.id.btn_contact_us).setOnClickListener {
            val bundle: Bundle = Bundle()
            bundle.putString("url", appPreferenceHelper.configuration.contactUrl)
            launchImplicitActivity(BrowserActivity::class.java, bundle)
        }
    }
}
