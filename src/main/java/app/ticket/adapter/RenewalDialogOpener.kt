/*
 * On click, opens a dialog titled and described from the adapter's automaticRenewalOption. Its yes
 * and no buttons go to RenewalDialogButtonListener types 0 and 1, which carry this opener.
 */
package app.ticket.adapter

import android.view.View
import androidx.appcompat.app.AlertDialog
import app.model.Ticket
import br.com.renvavex.mobfacil.R

class RenewalDialogOpener(val fragment: RenewalFragment, val position: Int, val item: Ticket) : View.OnClickListener{
    override fun onClick(v: View?) {
        val option = fragment.adapter.automaticRenewalOption
        fragment.run {
            AlertDialog.Builder(adapter.context).apply {
                setTitle(option?.title)
                // Blocks back-press and outside-touch dismissal, leaving the two buttons to close
                // it.
                setCancelable(false)
                setMessage(option?.description)
                setPositiveButton(adapter.context.getString(R.string.yes), RenewalDialogButtonListener(0, this@RenewalDialogOpener))
                setNegativeButton(adapter.context.getText(R.string.no), RenewalDialogButtonListener(1, this@RenewalDialogOpener))
                show()
            }
        }

    }
}
