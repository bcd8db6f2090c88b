/*
 * Runs as a WorkManager job that reads a request code, title and description from its input data
 * and shows them as a notification.
 */
package br.com.renvavex.plataformamobc.utils.alarm

import android.content.Context
import android.util.Log
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.forms.NotificationHelper

class AlarmWorker(context: Context, workerParams: WorkerParameters): Worker(context, workerParams) {
    var appContext = context
    /**
     * Failures are only logged and the result is success either way, so WorkManager never retries
     * this work.
     */
    override fun doWork(): ListenableWorker.Result {
        try {
            deliverAlarm()

        } catch (e: Exception) {
            Log.d("Alarm", "Failed!")
        }
        return ListenableWorker.Result.Success()
    }

    fun deliverAlarm() {
        val inputData = this.inputData
        val keyValueMap = inputData.keyValueMap
         // assign values to the variables
        val requestCode = keyValueMap["tokenPNI"] as Int
        val title = keyValueMap["title"] as String
        val message = keyValueMap["desc"] as String

        NotificationHelper.showNotification(appContext, requestCode, title, message)

        Log.d("Alarm", "Delivered successfully!")
    }

}
