/*
 * Stateless shared MaterialDialog button callback that ignores the press, for buttons that need a
 * callback but no action.
 */
package app.map

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

internal object EmptyMapListener : MaterialDialog.SingleButtonCallback {

    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        // the button needs no action
    }

}
