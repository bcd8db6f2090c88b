/*
 * Full-screen dialog with a transparent background and a custom window animation, whose accept and
 * back buttons both just close it. The title bar is removed in onCreateView, the DialogAnimation
 * style is applied in onActivityCreated, and the window is stretched to match its parent in
 * onStart.
 */
package app.ui.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageButton
import androidx.fragment.app.DialogFragment
import br.com.renvavex.mobfacil.R
import com.google.android.material.button.MaterialButton

class ReturnDialog : DialogFragment() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        this.dialog!!.window?.attributes?.windowAnimations = R.style.DialogAnimation
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_dialog_devolver, container)
        // The title feature must be dropped before the dialog's content is attached, which is why
        // it is requested while the view is inflated.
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

        this.dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        view.findViewById<MaterialButton>(R.id.btn_accepted).setOnClickListener {
            dismiss()
        }
        view.findViewById<ImageButton>(R.id.iv_back).setOnClickListener {
            dismiss()
        }
    }
}
