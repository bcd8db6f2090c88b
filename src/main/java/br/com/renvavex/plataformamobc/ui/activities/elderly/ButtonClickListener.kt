/*
 * Routes clicks from the elderly screen's buttons to ElderlyActivity by index: 0 goes back, 1
 * sends the typed code, and 2 opens the QR scanner and waits for its result. The parent is cast to
 * ElderlyActivity inside each branch.
 */
package br.com.renvavex.plataformamobc.ui.activities.elderly

import android.view.View
import app.forms.AppConstants
import br.com.renvavex.plataformamobc.ui.activities.qrcode.QrCodeCupomActivity
import kotlinx.android.synthetic.main.activity_elderly.*

class ButtonClickListener(
    val whichButton: Int,
    val parent: Any
) : View.OnClickListener {
    override fun onClick(v: View?) {

        // Any index other than 0 to 2 throws NullPointerException on click, and a parent that is
        // not an ElderlyActivity fails at the cast.
        when (whichButton) {
            0 -> {
                parent as ElderlyActivity
                parent.backHandler.handle()
            }
            1 -> {
                parent as ElderlyActivity
                parent.sendCode(parent.tie_code.text.toString())
            }
            2 -> {
                parent as ElderlyActivity
                parent.startActivityForResultIfResolvable(
                    QrCodeCupomActivity::class.java,
                    AppConstants.UNLOCK_REQUEST_CODE
                )
            }
            else -> throw NullPointerException()
        }
    }
}
