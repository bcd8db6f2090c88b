package app.parking

import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.model.ScreenLanguages
import br.com.renvavex.mobfacil.R

/**
 * Shows the alarm help text (the "ALARM_INFO" entry); with none stored the dialog is empty.
 */
class BuyZaeInfoClickListener(private val context: Context, private val info: ScreenLanguages?) : View.OnClickListener {
    override fun onClick(v: View?) {
        AlertDialog.Builder(context)
            .setTitle(info?.title)
            .setMessage(info?.description)
            .setPositiveButton(context.getString(R.string.ok), null)
            .show()
    }
}
