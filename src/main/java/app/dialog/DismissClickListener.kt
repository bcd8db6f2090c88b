/*
 * Dialog click listener that dismisses the dialog, whichever button was pressed.
 */
package app.dialog

import android.content.DialogInterface

object DismissClickListener: DialogInterface.OnClickListener {
    val DISMISS_LISTENER get() = this

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
