/*
 * Shows a full-screen dialog with a transparent background and a message read from its arguments
 * in onCreate. The close button first notifies the host activity, if it implements CloseListener,
 * and then dismisses the dialog.
 */
package app.ui.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import br.com.renvavex.mobfacil.R

class BikeSuccessDialog : DialogFragment() {

    /**
     * Host activities implement this to learn that the user closed the dialog; other hosts only
     * see the dismissal.
     */
    interface CloseListener {
        fun onCloseRequested()
    }

    /**
     * Bundle.getString returns null when the key is absent, so the shown message can be null as
     * well as empty.
     */
    private var message: String? = ""

    private var closeButton: Button? = null



    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog!!.window?.attributes?.windowAnimations = R.style.DialogAnimation
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { bundle ->
            message = bundle.getString("")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_retirarbike_sucesso_popup, container)
        // Window.requestFeature must run before the window's content is added, so the title is
        // removed here and not later.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onStart() {
        super.onStart()
        // Setting MATCH_PARENT for both dimensions in onStart makes the window fill the screen,
        // and with the transparent background only the layout shows.
        dialog?.let { dialog ->
            dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val context = dialog?.context

        // Deixa o background transparente (setBackgroundDrawable)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


//      Obtém e altera a mensagem do layout
        val tvTitleMessage = view.findViewById<TextView>(R.id.tv_title_message)
        tvTitleMessage.text = message


        closeButton = view.findViewById<View>(R.id.bt_close) as Button
        closeButton?.setOnClickListener {
            val host = activity
            if (host is CloseListener) {
                host.onCloseRequested()
            }
            dialog?.dismiss()
        }


    }
}
