/*
 * Shared dialog button listener that dismisses whichever dialog reports the click.
 */
package app.openrate

import android.content.DialogInterface

object DismissClickListener : DialogInterface.OnClickListener {
    val instance get() = this

    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
