/*
 * Handles the yes (type 0) and no (type 1) buttons of the automatic-renewal dialog, using the
 * opener's fragment, position and ticket.
 */
package app.ticket.adapter

import android.content.DialogInterface

class RenewalDialogButtonListener(val type: Int, val opener: RenewalDialogOpener) : DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (type){
            0 -> {
                opener.fragment.run {
                    // The switch's current checked state is sent as the renewal choice.
                    adapter.onClickOpenDialog.onRenew(opener.position, opener.item, renewSwitch.isChecked)
                }
                dialog?.dismiss()
            }
            1 -> {
                dialog?.dismiss()
                opener.fragment.renewSwitch.isChecked = !opener.fragment.renewSwitch.isChecked
            }
            else -> {
                throw NullPointerException()
            }
        }
    }
}
