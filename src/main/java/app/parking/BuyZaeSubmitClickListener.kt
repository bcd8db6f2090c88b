package app.parking

import android.view.View
import br.com.renvavex.plataformamobc.ui.activities.buyrate.ConfirmBuyZaeActivity

/**
 * The confirm button: checks the choices and sends the purchase.
 */
class BuyZaeSubmitClickListener(private val activity: ConfirmBuyZaeActivity) : View.OnClickListener {
    override fun onClick(v: View?) = activity.updateConfirmButton()
}
