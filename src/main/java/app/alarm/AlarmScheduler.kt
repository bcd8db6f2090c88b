package app.alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import app.forms.AppConstants
import app.model.Vehicle
import app.prefs.AppPreferences
import br.com.renvavex.mobfacil.R
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import br.com.renvavex.plataformamobc.receiver.AlarmReceiver
import br.com.renvavex.plataformamobc.utils.alarm.AlarmWorker
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The reminder before a parking ends: one AlarmManager alarm per plate, which fires AlarmReceiver
 * and its notification (the newer confirm screen, with an AlarmListener, has WorkManager run
 * AlarmWorker instead). The records (plate, on/off, minutes before) are kept in the preferences
 * under PREF_KEY_ALARM, where AppPreferences.getAlarms reads them.
 */
object AlarmScheduler {
    // The alarm switch as it was at submit time.
    var enabled = false
    // Set when the vehicle already had an alarm, which is cancelled before the new one is set.
    var initialized = false
    var preferenceHelper: AppPreferences? = null

    interface OnAlarmListener {
        fun onAlarmScheduled(msg: String)
    }

    // The newer confirm screen's callback; its alarms are WorkManager jobs.
    interface AlarmListener : OnAlarmListener {
        fun onAlarmFired(msg: String)
        override fun onAlarmScheduled(msg: String) = onAlarmFired(msg)
    }

    fun init(preferences: AppPreferences) {
        preferenceHelper = preferences
    }

    fun saveAlarm(alarm: AppConstants.VehicleRecord) {
        val prefs = preferenceHelper!!
        val alarms = prefs.alarms
        alarms[alarm.licensePlate] = alarm
        prefs.sharedPreferences.edit().putString("PREF_KEY_ALARM", Gson().toJson(alarms)).apply()
    }

    // The alarm goes off `minutes` before the time left on the vehicle's parking runs out.
    fun scheduleAlarm(context: Context, vehicle: Vehicle, minutes: Int, listener: OnAlarmListener) {
        val plate = vehicle.licensePlate ?: ""
        val time = System.currentTimeMillis() + (vehicle.parkingUsage?.durationSeconds ?: 0L) * 1000 - minutes * 60_000L
        val intent = Intent(context, AlarmReceiver::class.java)
            .putExtra("tokenPNI", plate.hashCode())
            .putExtra("title", context.getString(R.string.alarm_notification_title))
            .putExtra("description", context.getString(R.string.alarm_notification_text, plate, minutes))
        alarmManager(context).set(AlarmManager.RTC_WAKEUP, time, pendingIntent(context, plate, intent))
        saveAlarm(AppConstants.VehicleRecord(plate, true, maxQuantity = minutes, value = time))
        val hour = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(time))
        listener.onAlarmScheduled(context.getString(R.string.alarm_scheduled, hour))
    }

    // The newer confirm screen's reminder: an AlarmWorker job tagged with the plate, due at the same time.
    fun scheduleAlarm(context: Context, vehicle: Vehicle, minutes: Int, listener: AlarmListener) {
        val plate = vehicle.licensePlate ?: ""
        val delay = (vehicle.parkingUsage?.durationSeconds ?: 0L) * 1000 - minutes * 60_000L
        val data = Data.Builder().putInt("tokenPNI", plate.hashCode())
            .putString("title", context.getString(R.string.alarm_notification_title))
            .putString("desc", context.getString(R.string.alarm_notification_text, plate, minutes)).build()
        WorkManager.getInstance(context).enqueue(OneTimeWorkRequest.Builder(AlarmWorker::class.java)
            .setInitialDelay(delay, TimeUnit.MILLISECONDS).setInputData(data).addTag(plate).build())
        val time = System.currentTimeMillis() + delay
        saveAlarm(AppConstants.VehicleRecord(plate, true, maxQuantity = minutes, value = time))
        listener.onAlarmFired(context.getString(R.string.alarm_scheduled, SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(time))))
    }

    fun cancelAlarm(context: Context, plate: String) {
        alarmManager(context).cancel(pendingIntent(context, plate, Intent(context, AlarmReceiver::class.java)))
    }

    fun cancelWork(context: Context, plate: String) {
        WorkManager.getInstance(context).cancelAllWorkByTag(plate)
    }

    private fun alarmManager(context: Context) = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    private fun pendingIntent(context: Context, plate: String, intent: Intent) = PendingIntent.getBroadcast(
        context, plate.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
}
