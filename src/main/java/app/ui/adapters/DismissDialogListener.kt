package app.ui.adapters

import android.content.DialogInterface

/**
 * Click listener that dismisses the dialog.
 */
object DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, id: Int) {
        // A null dialog is ignored, and the button id is not used.
        dialog?.dismiss()
    }
}
