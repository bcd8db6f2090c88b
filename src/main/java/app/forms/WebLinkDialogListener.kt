/*
 * Dialog button callback that opens the URL with an ACTION_VIEW intent only when flagged external
 * with type WEB, then dismisses the dialog whether or not a link was opened.
 */
package app.forms

import android.app.Activity
import android.content.Intent
import android.net.Uri
import x.a.a.b
import x.a.a.g

/**
 * To open web links external to app
 * */
class WebLinkDialogListener(
    val external: Boolean,
    val type: String,
    val url: String,
    val activity: Activity

) : g.f {

    override fun a(dialog: g, button: b) {

        if (external && (type == "WEB")) {

            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(url)

            activity.startActivity(i)
        }

        dialog.dismiss()
    }
}
