/*
 * Turns a tap on an About screen view into an action chosen by a fixed index. Most indices open
 * BrowserActivity with a URL; one opens the phone dialer and one offers an email chooser. Every
 * value is read from fragment.appPreferenceHelper at click time, so that field must be set before
 * any click arrives.
 */
package app.about

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import br.com.renvavex.plataformamobc.ui.activities.webview.BrowserActivity

/**
 * index must match the numbers AboutFragment passes: 0 website, 1 facebook, 2 twitter, 3 phone, 4
 * email, 5 terms, 6 contact. Any other index throws NullPointerException on click.
 */
class AboutClickListener (val index: Int, val fragment: AboutFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        when (index) {
            0 -> {
                // Branches 0, 1, 2, 5 and 6 differ only in which configuration field goes under
                // the "url" key of the bundle given to launchImplicitActivity.
                val bundle = Bundle()
                bundle.putString(
                    "url",
                    fragment.appPreferenceHelper.configuration.website
                )
                fragment.launchImplicitActivity(BrowserActivity::class.java, bundle)
            }
            1 -> {
                val bundleFb = Bundle()
                bundleFb.putString(
                    "url",
                    fragment.appPreferenceHelper.configuration.facebook
                )
                fragment.launchImplicitActivity(
                    BrowserActivity::class.java,
                    bundleFb
                )
            }
            2 -> {
                val bundleTwitter = Bundle()
                bundleTwitter.putString(
                    "url",
                    fragment.appPreferenceHelper.configuration.twitter
                )
                fragment.launchImplicitActivity(
                    BrowserActivity::class.java,
                    bundleTwitter
                )
            }
            3 -> {
                val phone = fragment.appPreferenceHelper.configuration.phone
                // ACTION_DIAL only pre-fills the dialer, and the user still places the call; a
                // phone of 5551234 gives the data URI tel:5551234.
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:$phone")
                fragment.startActivity(intent)
            }
            4 -> {
                val stringEmail =
                    fragment.appPreferenceHelper.configuration.email
                //                Intent that opens an email-specific app:
                val intentEmail = Intent(Intent.ACTION_SEND)
                // The message/rfc822 type limits the chooser to apps that handle mail, and
                // EXTRA_EMAIL expects an array, hence the one-element arrayOf.
                intentEmail.type = "message/rfc822"
                intentEmail.putExtra(Intent.EXTRA_EMAIL, arrayOf(stringEmail))
                intentEmail.putExtra(Intent.EXTRA_SUBJECT, "Atendimento")
                intentEmail.putExtra(Intent.EXTRA_TEXT, "")
                try {
                    // If no app can take the chooser intent, ActivityNotFoundException is caught
                    // and a short toast is shown instead.
                    val chooserIntent =
                        Intent.createChooser(intentEmail, "Send mail...")
                    fragment.startActivity(chooserIntent)
                } catch (ex: ActivityNotFoundException) {
                    Toast.makeText(
                        fragment.context,
                        "There are no email clients installed.",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            5 -> {
                val bundle = Bundle()
                bundle.putString(
                    "url",
                    fragment.appPreferenceHelper.configuration.termsUrl
                )
                fragment.launchImplicitActivity(BrowserActivity::class.java, bundle)
            }
            6 -> {
                val bundle = Bundle()
                bundle.putString(
                    "url",
                    fragment.appPreferenceHelper.configuration.contactUrl
                )
                fragment.launchImplicitActivity(BrowserActivity::class.java, bundle)
            }
            else -> throw NullPointerException()
        }
    }

}
