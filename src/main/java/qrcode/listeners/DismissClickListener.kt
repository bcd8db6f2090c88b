/*
 * One shared listener that only closes whichever dialog was clicked.
 */
package qrcode.listeners

import android.content.DialogInterface

object DismissClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
