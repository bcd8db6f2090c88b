package app.forms

import x.a.a.b
import x.a.a.g

/**
 * execute simple action and dismiss the dialog
 */
class ActionDialogListener(
    val action: () -> Unit
) : g.f {

    override fun a(dialog: g, button: b) {
        // Runs before dismiss, so an exception here leaves the dialog open.
        action.invoke()
        dialog.dismiss()
    }
}
