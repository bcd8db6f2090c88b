/*
 * Dialog button callback that turns an error's message into an InboxMessage, hands it to
 * MessageRouter with the activity and fragment, then dismisses the dialog.
 */
package app.forms

import android.app.Activity
import androidx.fragment.app.Fragment
import app.model.ErrorMessage
import app.model.InboxMessage
import x.a.a.b
import x.a.a.g

/**
 * Opens the message of the error and dismisses the dialog
 * */
class ReportDialogListener(
    val item: ErrorMessage,
    val fragment: Fragment,
    val activity: Activity

) : g.f
{
    override fun a(dialog: g, button: b)
    {
        // Action, redirect and URL are copied unchanged, while the user-facing title and message
        // become the inbox title and body.
        val message: InboxMessage = item.message.run {

            InboxMessage(
                action = this.action,
                actionRedirect = this.actionRedirect,
                url = this.url,
                title = this.userTitle,
                message = this.userMessage,
            )
        }

        MessageRouter.open(activity, message, fragment)

        dialog.dismiss()
    }
}
