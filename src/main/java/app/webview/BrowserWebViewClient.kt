/*
 * Drives a BrowserActivity's WebView: http and https links load in place, other schemes go to an
 * external app, and page start, finish and errors toggle the activity's progress bar and rebuild
 * its options menu. Main-frame load errors replace the page with a bundled error page.
 */
package app.webview

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import br.com.renvavex.plataformamobc.ui.activities.webview.BrowserActivity

class BrowserWebViewClient(private val activity: BrowserActivity) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (url != null && (url.startsWith("http:") || url.startsWith("https:"))) {
            return false
        }

        // Otherwise allow the OS to handle it
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            // No installed app handles this scheme; the WebView still skips it
        }
        // Returning true keeps the WebView from loading the link itself, whether or not an app
        // handled it.
        return true
    }

    override fun onReceivedError(
        webview: WebView,
        errorCode: Int,
        description: String,
        failingUrl: String
    ) {
        // post runs the load after this callback returns rather than inside it.
        webview.post {
            webview.loadUrl("file:///android_asset/htmls/error.html")
        }

    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        // super forwards main-frame errors to the four-argument overload above, so those still
        // show the error page; subresource errors only hide the progress bar.
        super.onReceivedError(view, request, error)
        // progressBar is asserted non-null, so these callbacks throw if the activity has none.
        activity.progressBar!!.visibility = View.GONE
        activity.invalidateOptionsMenu()
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        activity.progressBar!!.visibility = View.GONE
        activity.invalidateOptionsMenu()
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        activity.progressBar!!.visibility = View.VISIBLE
        activity.invalidateOptionsMenu()
    }

}
