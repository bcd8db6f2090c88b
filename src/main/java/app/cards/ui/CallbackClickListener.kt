/*
 * Dialog button listener that dismisses the dialog first, then runs the supplied callback.
 */
package app.cards.ui

import android.content.DialogInterface

class CallbackClickListener(private val callback: () -> Unit) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        callback.invoke()
    }
}
