/*
 * Closes the dialog whose button was clicked; the wallet help dialog uses it.
 */
package br.com.renvavex.plataformamobc.ui.activities.buyrate

import android.content.DialogInterface

object DialogDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) { dialog.dismiss()
    }
}
