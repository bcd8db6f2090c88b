/*
 * Shared click listener that closes its dialog whichever button was pressed.
 */
package br.com.renvavex.plataformamobc.ui.activities.buyrate

import android.content.DialogInterface

object DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
