/*
 * Opens an alert dialog that shows a Rate's help text under the ajuda title string, with a single
 * OK button that closes it.
 */
package app.ui.adapters

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.model.Rate
import br.com.renvavex.mobfacil.R

class RateHelpClickListener(val holder: ZaeRateAdapter.ZaeRateViewHolder, val rate: Rate) : View.OnClickListener {
    override fun onClick(view: View) {
        val context = holder.itemView.context
        val builder = AlertDialog.Builder(context)
        builder.setTitle(context.getString(R.string.ajuda))
        builder.setMessage(rate.help)
        builder.setPositiveButton(context.getString(R.string.ok), DismissDialogListener)
        builder.show()
    }

    /**
     * Holds no state, so one shared object serves as the OK handler for every such dialog; it only
     * dismisses the dialog it is handed.
     */
    internal object DismissDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, which: Int) {
            dialogInterface.dismiss()
        }
    }
}
