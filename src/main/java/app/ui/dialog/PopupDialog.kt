/*
 * Shows the popup stored in preferences as a full-screen image on a transparent dialog.
 * onViewCreated builds an AppComponent to obtain the preferences and loads the popup's url into
 * the image. It also wires the close button, which overwrites the stored popup with an empty
 * Popup, and the image, which opens BrowserActivity on the popup's redirect URL when one is set.
 */
package app.ui.dialog

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import app.contracts.AppComponent
import app.model.Popup
import app.models.AppModule
import app.prefs.AppPreferences
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.webview.BrowserActivity
import x.g.a.u_2

class PopupDialog : DialogFragment() {

    lateinit var appPreferenceHelper: AppPreferences

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_dialog_popup, container)
        // Window features must be requested before the dialog's content is set, so this runs while
        // the view is created.
        this.dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        this.dialog?.let {
            it.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val mContext = this.dialog?.context


        // appPreferenceHelper is lateinit and is first assigned here, so reading it before
        // onViewCreated would throw.
        AppComponent.builder().also { it.appModule = AppModule(activity) }.build().also {
            appPreferenceHelper = (it as AppComponent).appPreferenceHelper()
        }

        this.dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val popUp = appPreferenceHelper.popUp
        val url = popUp?.url

        view.findViewById<Button>(R.id.bt_close)?.setOnClickListener {
            appPreferenceHelper.savePopUp(Popup())
            dialog?.dismiss()
        }

        u_2.d().f(url).b(view.findViewById<ImageView>(R.id.iv_url), null)


        view.findViewById<ImageView>(R.id.iv_url)?.setOnClickListener {
            // Re-reads the popup when the image is tapped. A null popup or a null redirect becomes
            // an empty string, and then nothing opens.
            val popUp = appPreferenceHelper.popUp

            val urlForShare = popUp?.urlRedirect ?: ""
            if (urlForShare.isNotEmpty()) {
                val hIntent = Intent(context, BrowserActivity::class.java)
                hIntent.putExtra("title", "")
                hIntent.putExtra("url", appPreferenceHelper.popUp?.urlRedirect)
                startActivity(hIntent)
            }
        }

    }
}
