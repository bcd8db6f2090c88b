/*
 * Keeps the base dialog logic but reads the vehicle and preferences from a
 * ConfirmNewBuyZaeActivity host; any other host makes the casts throw.
 */
package app.parking

import br.com.renvavex.plataformamobc.ui.activities.buyrate.ConfirmNewBuyZaeActivity

/**
 * AlarmDialogListener for the newer confirm screen.
 */
class NewAlarmDialogListener(private val host: Any, alarmOptions: ArrayList<String>) : AlarmDialogListener(host, alarmOptions) {
    override fun vehicle() = (host as ConfirmNewBuyZaeActivity).vehicle()
    override fun preferences() = (host as ConfirmNewBuyZaeActivity).appPreferenceHelper
}
