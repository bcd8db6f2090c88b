/*
 * Opens the legal agreement's URL in BrowserActivity with an empty title when tapped. The view
 * passed to the constructor is not kept, and a null agreement gives a null url extra.
 */
package app.ui.dialog

import android.content.Intent
import android.view.View
import app.model.LegalAgreement
import br.com.renvavex.plataformamobc.ui.activities.webview.BrowserActivity

class OpenTermsLinkListener (private val legalAgreement: LegalAgreement?, private val fragment: TermsDialogFragment, view: View) : View.OnClickListener {

    override fun onClick(view: View?) {
        val it = Intent(fragment.context, BrowserActivity::class.java).apply {
            putExtra("title", "")
            putExtra("url", legalAgreement?.url)
        }
        fragment.startActivity(it)
    }
}
