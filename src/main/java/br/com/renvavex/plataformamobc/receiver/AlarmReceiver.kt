/*
 * Receives an alarm broadcast and turns its title and description extras into a notification
 * through NotificationHelper.
 */
package br.com.renvavex.plataformamobc.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import app.forms.NotificationHelper
import kotlin.random.Random

class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // When tokenPNI is absent a random value from 0 until 100000 is used; intent, title and
        // description are dereferenced with !!, so a missing one throws.
        val tokenPNI = intent!!.getIntExtra("tokenPNI", Random.nextInt(100000))
        val title = intent.getStringExtra("title")
        val description = intent.getStringExtra("description")

        if (context != null) {
            NotificationHelper.showNotification(context, tokenPNI, title!!, description!!)
        }

        Log.d("Receiver", description!!)
    }
}
