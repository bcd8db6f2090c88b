/*
 * Asks whether to report a problem. The yes button sends the typed description to the host's
 * ErrorListener and closes, and the no button only closes. The listener is taken in onAttach when
 * the host implements ErrorListener and is cleared in onDetach; without one, yes still closes but
 * sends nothing.
 */
package app.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import app.problems.ErrorListener
import br.com.renvavex.mobfacil.R

class ReportProblemsDialog : DialogFragment() {

    private var reportListener: ErrorListener? = null

    /** The dialog reads no arguments; it starts with an empty bundle. */
    fun setupArguments() {
        arguments = Bundle()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ErrorListener) {
            this.reportListener = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_dialog_report_problems, container)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        this.reportListener = null
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<Button>(R.id.btn_yes).setOnClickListener {
            val descriptionProblems = requireView().findViewById<EditText>(R.id.edt_description)
            val description = descriptionProblems.text.toString()
            // The description goes out as typed, possibly empty, before the dialog is dismissed.
            reportListener?.onError(description)
            dismiss()
        }

        requireView().findViewById<Button>(R.id.btn_no).setOnClickListener {
           this.dismiss()
        }
    }
}
