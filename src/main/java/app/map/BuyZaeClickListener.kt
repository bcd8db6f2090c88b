/*
 * Handles the confirm button of a rate-choice dialog. If an option index has been stored, it
 * writes the rate value and the chosen rate object into extras, closes the dialog and opens a buy
 * confirmation screen from the map fragment. If no index is stored, it shows a toast asking for a
 * choice.
 */
package app.map

import android.content.DialogInterface
import android.os.Bundle
import android.os.Parcelable
import app.forms.AppConstants
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.buyrate.ConfirmBuyZaeActivity
import br.com.renvavex.plataformamobc.ui.activities.buyrate.ConfirmNewBuyZaeActivity
import kotlin.jvm.internal.Ref

internal class BuyZaeClickListener(
        private val activity: MapFragment,
        private val selectedRef: Ref.IntRef,
        private val extras: Bundle,
        private val rateRef: Ref.IntRef,
        private val rates: ArrayList<*>
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // -1 in selectedRef means nothing was chosen yet, so the dialog stays open and only a
        // toast is shown.
        if (selectedRef.element != -1) {
            extras.putInt("ATIVAR_RENOVAR", rateRef.element)
            // Each element of rates must be Parcelable and selectedRef must be a valid index into
            // rates, or this line throws.
            extras.putParcelable("EXTRA_PARKING_TYPE_ENUM", rates[selectedRef.element] as Parcelable)

            dialog.dismiss()

            // build flavor check: the "fortaleza" flavor uses the new confirmation screen
            if ("mobfacil" == "fortaleza") {
                activity.launchImplicitActivityForResult(ConfirmNewBuyZaeActivity::class.java, AppConstants.LAYOUT_COLUMNS, extras)
            } else {
                activity.launchImplicitActivityForResult(ConfirmBuyZaeActivity::class.java, AppConstants.LAYOUT_COLUMNS, extras)
            }
        } else {
            activity.showToast(activity.getString(R.string.selecione_opcao))
        }
    }
}
