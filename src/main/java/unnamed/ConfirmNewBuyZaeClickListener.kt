/*
 * Dispatches clicks on the new purchase-confirmation screen, with the selector choosing the action
 * and every branch casting host to ConfirmNewBuyZaeActivity. The actions are opening card
 * registration, toggling two collapsible panels, going back, showing an alarm dialog, and opening
 * ActiveParkingSheet. The panels share state through the activity's isListExpanded and
 * isRateListExpanded flags, and each toggle flips its flag before choosing the expand or collapse
 * branch. The final action needs selectedRate and paymentOption to be set on the activity first.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout

import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.buyrate.ConfirmNewBuyZaeActivity
import br.com.renvavex.plataformamobc.ui.activities.registercard.RegisterCardActivity

import app.parking.NewAlarmDialogListener
import app.ui.parking.ActiveParkingSheet

import com.google.android.material.dialog.MaterialAlertDialogBuilder

class ConfirmNewBuyZaeClickListener(
    val selector: Int,
    val host: Any
) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        // Any selector outside 0 to 6 reaches the else branch and throws NullPointerException.
        when (selector) {
            // Replaces the activity's own intent with one that targets RegisterCardActivity, so
            // later reads of its intent return this one. That intent is then started with request
            // code 2.
            0 -> {
                (host as ConfirmNewBuyZaeActivity).intent =
                    Intent(host as ConfirmNewBuyZaeActivity, RegisterCardActivity::class.java)
                (host as ConfirmNewBuyZaeActivity).startActivityForResult(
                    (host as ConfirmNewBuyZaeActivity).intent,
                    2
                )
            }
            // Toggles the main list panel. The rates and the price label are hidden first,
            // whichever way the panel toggles.
            1 -> {

                (host as ConfirmNewBuyZaeActivity).setRatesVisible(false);

                (host as ConfirmNewBuyZaeActivity).findViewById<TextView>(R.id.tv_price_rate)
                    .visibility = View.GONE

                //Expand and collapse the list view

                (host as ConfirmNewBuyZaeActivity).isListExpanded = !(host as ConfirmNewBuyZaeActivity).isListExpanded;

                // Opening this panel hides the rate panel and sets isRateListExpanded to false, so
                // that flag matches what is shown. The arrow turns anticlockwise on open and
                // clockwise on close. On collapse, the view is set to GONE before the collapse
                // animation starts.
                if ((host as ConfirmNewBuyZaeActivity).isListExpanded) {

                    (host as ConfirmNewBuyZaeActivity).findViewById<ConstraintLayout>(R.id.cl_list).visibility = View.VISIBLE;

                    (host as ConfirmNewBuyZaeActivity).findViewById<ConstraintLayout>(R.id.cl_rate_list).visibility = View.GONE;
                    (host as ConfirmNewBuyZaeActivity).findViewById<ConstraintLayout>(R.id.cl_option_rate).visibility = View.GONE;

                    (host as ConfirmNewBuyZaeActivity).findViewById<TextView>(R.id.tv_price_rate).visibility = View.GONE

                    (host as ConfirmNewBuyZaeActivity).isRateListExpanded = false;

                    (host as ConfirmNewBuyZaeActivity).rotate_AntiClockwise((host as ConfirmNewBuyZaeActivity).findViewById<AppCompatImageButton>(
                        R.id.tv_arrow_down))
                    (host as ConfirmNewBuyZaeActivity).findViewById<ConstraintLayout>(R.id.cl_list).startAnimation((host as ConfirmNewBuyZaeActivity).expandAnimation);
                } else {
                    (host as ConfirmNewBuyZaeActivity).findViewById<ConstraintLayout>(R.id.cl_list).visibility = View.GONE;
                    (host as ConfirmNewBuyZaeActivity).rotate_Clockwise((host as ConfirmNewBuyZaeActivity).findViewById<AppCompatImageButton>(
                        R.id.tv_arrow_down))
                    (host as ConfirmNewBuyZaeActivity).findViewById<ConstraintLayout>(R.id.cl_list).startAnimation((host as ConfirmNewBuyZaeActivity).collapseAnimation);
                }
            }
            // Toggles the rate list panel through isRateListExpanded. The branch taken depends on
            // the flipped value: if the flag was false it becomes true, and the expand branch
            // runs.
            2 -> {
                (host as ConfirmNewBuyZaeActivity).isRateListExpanded =
                    !(host as ConfirmNewBuyZaeActivity).isRateListExpanded;


                if ((host as ConfirmNewBuyZaeActivity).selectedRate == null) {
                    (host as ConfirmNewBuyZaeActivity).setRatesVisible(false)
                }

                // Expanding shows the rate list and hides the rates. Collapsing hides the list and
                // shows the rates again. Both branches turn the iv_select_option arrow.
                if ((host as ConfirmNewBuyZaeActivity).isRateListExpanded) {
                    (host as ConfirmNewBuyZaeActivity).findViewById<ConstraintLayout>(R.id.cl_rate_list).visibility =
                        View.VISIBLE

                    (host as ConfirmNewBuyZaeActivity).rotate_AntiClockwise((host as ConfirmNewBuyZaeActivity).findViewById<AppCompatImageButton>(
                        R.id.iv_select_option))
                    (host as ConfirmNewBuyZaeActivity).findViewById<ConstraintLayout>(R.id.cl_rate_list).startAnimation((host as ConfirmNewBuyZaeActivity).expandAnimation);

                    (host as ConfirmNewBuyZaeActivity).setRatesVisible(false)
                } else {
                    (host as ConfirmNewBuyZaeActivity).findViewById<ConstraintLayout>(R.id.cl_rate_list).visibility =
                        View.GONE;
                    (host as ConfirmNewBuyZaeActivity).rotate_Clockwise((host as ConfirmNewBuyZaeActivity).findViewById<AppCompatImageButton>(
                        R.id.iv_select_option))
                    (host as ConfirmNewBuyZaeActivity).findViewById<ConstraintLayout>(R.id.cl_rate_list).startAnimation((host as ConfirmNewBuyZaeActivity).collapseAnimation);

                    (host as ConfirmNewBuyZaeActivity).setRatesVisible(true)
                }
            }

            // Selectors 3 and 4 both perform the back action.
            3 -> {
                (host as ConfirmNewBuyZaeActivity).onBackPressed()
            }
            4 -> {
                (host as ConfirmNewBuyZaeActivity).onBackPressed()
            }
            5 -> {
                val alarmOptions = arrayListOf("5", "10", "15", "20", "25", "0")

                // The last value, 0, is skipped here and labelled by never_alarm below, so label
                // index i lines up with alarmOptions[i]. For example, index 2 gives alarm_with
                // formatted with 15.
                alarmOptions.forEachIndexed { index, _ ->
                    if (index != alarmOptions.size - 1)
                        ConfirmNewBuyZaeActivity.ALARM_OPTIONS.add(
                            (host as ConfirmNewBuyZaeActivity).resources.getString(
                                R.string.alarm_with,
                                alarmOptions[index]
                            )
                        )
                }
                ConfirmNewBuyZaeActivity.ALARM_OPTIONS.add((host as ConfirmNewBuyZaeActivity).resources.getString(
                    R.string.never_alarm
                ));

                // The buttons have null listeners, so they only dismiss the dialog. The string
                // DEFAULT_ALARM_INDEX is parsed on every click and throws NumberFormatException if
                // it is not numeric. NewAlarmDialogListener gets the raw values in the same order
                // as the labels.
                val dialog = MaterialAlertDialogBuilder(host, 0)
                    .setTitle((host as ConfirmNewBuyZaeActivity).getString(R.string.alarm_title))
                    .setNegativeButton(
                        (host as ConfirmNewBuyZaeActivity).getString(R.string.cancel),
                        null
                    )
                    .setPositiveButton(
                        (host as ConfirmNewBuyZaeActivity).getString(R.string.ok),
                        null
                    )
                    .setSingleChoiceItems(ConfirmNewBuyZaeActivity.ALARM_OPTIONS.toTypedArray(),
                        Integer.parseInt(ConfirmNewBuyZaeActivity.DEFAULT_ALARM_INDEX),
                        NewAlarmDialogListener(host, alarmOptions))
                    .create()

                dialog.show()
            }
            6 -> {

                // The !! requires a rate and a payment option to be chosen before this button is
                // clicked; if either is null, the click throws NullPointerException.
                val selectedRate = (host as ConfirmNewBuyZaeActivity).selectedRate!!
                val vehicle = (host as ConfirmNewBuyZaeActivity).vehicle()
                val paymentOption = (host as ConfirmNewBuyZaeActivity).paymentOption!!

                // The three values become the sheet's arguments under the string keys zaeRate,
                // paymentOption and vehicle.
                val bundle = Bundle()
                bundle.putParcelable("zaeRate", selectedRate)
                bundle.putParcelable("paymentOption", paymentOption)
                bundle.putParcelable("vehicle", vehicle)

                val dialog = ActiveParkingSheet()
                dialog.arguments = bundle;
                // The fragment's tag is read before it is added, so the tag passed to show is
                // null.
                dialog.show((host as ConfirmNewBuyZaeActivity).supportFragmentManager, dialog.tag)
            }

            else -> throw NullPointerException()
        }
    }
}
