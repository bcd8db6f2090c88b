/*
 * On a click, stores the typed code as both the scanned and the QR text, sends the unlock request
 * for it, and closes the dialog.
 */
package qrcode.listeners

import android.content.DialogInterface
import android.widget.EditText
import br.com.renvavex.plataformamobc.ui.activities.qrcode.QrCodeActivity

class BuyTicketClickListener(private val activity: QrCodeActivity, private val editText: EditText) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        val codeDig = editText.text.toString()
        QrCodeActivity.scannedCode = codeDig
        QrCodeActivity.qrCodeText = codeDig
        if (QrCodeActivity.isAvulso) {
            // When isAvulso is set, "0" is sent in place of the bike MAC.
            QrCodeActivity.sendUnlockRequest(activity, 0.toString() + "", QrCodeActivity.qrCodeText)
        } else {
            QrCodeActivity.sendUnlockRequest(activity, QrCodeActivity.bikeMac, QrCodeActivity.qrCodeText)
        }
        dialog.dismiss()
    }
}
