/*
 * Dialog where the user either confirms or describes a problem. The no button passes the typed
 * description to the host's MessageListener and closes, the yes button only closes, and the help
 * icon opens ImageBUActivity. The listener is taken in onAttach only when the host implements
 * MessageListener and is cleared in onDetach, so without one the text is dropped.
 */
package app.ui.dialog

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import app.payment.MessageListener
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.fragments.dialog.ImageBUActivity
import com.google.android.material.button.MaterialButton

class BuDialog : DialogFragment() {

    private var buListener: MessageListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MessageListener) {
            this.buListener = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_dialog_bu, container)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        this.buListener = null
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<AppCompatImageView>(R.id.iv_help).setOnClickListener {
            val intent = Intent(requireContext(), ImageBUActivity::class.java)
            startActivity(intent)
        }

        requireView().findViewById<MaterialButton>(R.id.btn_no).setOnClickListener {
            val descriptionProblems = requireView().findViewById<EditText>(R.id.edt_description)
            val description = descriptionProblems.text.toString()
            // The text is sent as typed, untrimmed and possibly empty, before the dialog is
            // dismissed.
            buListener?.onMessage(description)
            dismiss()
        }

        requireView().findViewById<MaterialButton>(R.id.btn_yes).setOnClickListener {
            dismiss()
        }

    }
}
