/*
 * Handles clicks on a purchase-confirmation screen: one listener class serves several views, and
 * the constructor's selector picks the action. Every branch casts host to ConfirmBuyZaeActivity,
 * so a host of any other type fails with ClassCastException. Selectors 0 and 1 put extras in a
 * Bundle and pass it to the activity's startActivityForResultWithExtras. Selectors 2 and 3 both go
 * back. Selector 4 adds labels to the activity's static ALARM_OPTIONS list and shows a
 * single-choice alarm dialog built from it.
 */
package unnamed

import android.os.Bundle
import android.view.View

import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.buyrate.ConfirmBuyZaeActivity
import br.com.renvavex.plataformamobc.ui.activities.buyrate.ZaeRateActivity
import br.com.renvavex.plataformamobc.ui.activities.turncard.TurnCardActivity

import app.forms.AppConstants
import app.parking.AlarmDialogListener

import com.google.android.material.dialog.MaterialAlertDialogBuilder

class ConfirmBuyZaeClickListener(
    val selector: Int,
    val host: Any
) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        // Any selector outside 0 to 4 reaches the else branch and throws NullPointerException.
        when (selector) {
            0 -> {
                val bundle: Bundle = Bundle()
                // The activation mode is sent under the literal key ATIVAR_RENOVAR rather than an
                // AppConstants key.
                bundle.putInt(
                    "ATIVAR_RENOVAR",
                    (host as ConfirmBuyZaeActivity).activationMode
                )
                bundle.putParcelable(
                    AppConstants.VEHICLE_KEY,
                    (host as ConfirmBuyZaeActivity).vehicle()
                )
                (host as ConfirmBuyZaeActivity).startActivityForResultWithExtras(
                    ZaeRateActivity::class.java,
                    AppConstants.LAYOUT_COLUMNS,
                    bundle
                )
            }
            1 -> {
                val bundle: Bundle = Bundle()
                // The card is read from the activity's static SELECTED_CARD, not from an instance
                // field, so it is whatever value was last stored there.
                bundle.putParcelable(
                    AppConstants.CREDIT_CARD_KEY,
                    ConfirmBuyZaeActivity.SELECTED_CARD
                )
                bundle.putBoolean("RemoveBill", false)
                (host as ConfirmBuyZaeActivity).startActivityForResultWithExtras(
                    TurnCardActivity::class.java, AppConstants.DAYS_PER_WEEK, bundle
                )
            }
            2 -> {
                (host as ConfirmBuyZaeActivity).onBackPressed()
            }
            3 -> {
                (host as ConfirmBuyZaeActivity).onBackPressed()
            }
            4 -> {
                val alarmOptions = arrayListOf("5", "10", "15", "20", "25", "0")
                // The last value, 0, is skipped here and gets the never_alarm label below, so the
                // six raw values give six labels in the same order. For example, index 0 becomes
                // alarm_with formatted with 5, and index 5 becomes the never label.
                alarmOptions.forEachIndexed { index, _ ->
                    if (index != alarmOptions.size - 1)
                        ConfirmBuyZaeActivity.ALARM_OPTIONS.add(
                            (host as ConfirmBuyZaeActivity).resources.getString(
                                R.string.alarm_with,
                                alarmOptions[index]
                            )
                        )
                }
                ConfirmBuyZaeActivity.ALARM_OPTIONS.add((host as ConfirmBuyZaeActivity).resources.getString(
                    R.string.never_alarm
                ));
                // Both buttons have null listeners, so pressing either one only dismisses the
                // dialog. The preselected row comes from parsing the string DEFAULT_ALARM_INDEX,
                // which throws NumberFormatException if it is not numeric. AlarmDialogListener
                // receives the raw values, whose indices match the labels.
                val dialog = MaterialAlertDialogBuilder(host, 0)
                    .setTitle((host as ConfirmBuyZaeActivity).getString(R.string.alarm_title))
                    .setNegativeButton(
                        (host as ConfirmBuyZaeActivity).getString(R.string.cancel),
                        null
                    )
                    .setPositiveButton((host as ConfirmBuyZaeActivity).getString(R.string.ok), null)
                    .setSingleChoiceItems(ConfirmBuyZaeActivity.ALARM_OPTIONS.toTypedArray(),
                        Integer.parseInt(ConfirmBuyZaeActivity.DEFAULT_ALARM_INDEX),
                        AlarmDialogListener(host, alarmOptions))
                    .create()
                dialog.show()
            }
            else -> throw NullPointerException()
        }
    }
}
