package app.parking

import android.app.Activity
import android.content.DialogInterface
import android.widget.TextView
import app.alarm.AlarmScheduler
import app.forms.AppConstants
import app.model.Vehicle
import app.prefs.AppPreferences
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.buyrate.ConfirmBuyZaeActivity
import com.google.android.material.switchmaterial.SwitchMaterial

/**
 * The row picked in the alarm dialog: alarmOptions holds its minutes ("0" is never). The pick is
 * shown and sets the alarm switch; a time is stored as the vehicle's alarm record.
 */
open class AlarmDialogListener(private val host: Any, private val alarmOptions: ArrayList<String>) : DialogInterface.OnClickListener {

    open fun vehicle(): Vehicle? = (host as ConfirmBuyZaeActivity).vehicle()
    open fun preferences(): AppPreferences = (host as ConfirmBuyZaeActivity).appPreferenceHelper

    override fun onClick(dialog: DialogInterface, which: Int) {
        val activity = host as Activity
        val minutes = alarmOptions[which]
        activity.findViewById<SwitchMaterial>(R.id.cb_alarm).isChecked = minutes != "0"
        activity.findViewById<TextView>(R.id.tv_minutes_alarm).text =
            if (minutes == "0") activity.getString(R.string.never_alarm) else activity.getString(R.string.alarm_with, minutes)
        val plate = vehicle()?.licensePlate
        if (minutes != "0" && plate != null) {
            AlarmScheduler.init(preferences())
            val alarm = preferences().alarms[plate] ?: AppConstants.VehicleRecord(plate)
            alarm.maxQuantity = minutes.toInt()
            AlarmScheduler.saveAlarm(alarm)
        }
    }
}
