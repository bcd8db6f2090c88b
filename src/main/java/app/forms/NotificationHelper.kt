/*
 * Posts a high-priority notification that opens SplashActivity when tapped and clears itself. On
 * API 26 and later it first registers the channel that the builder then names, so the two channel
 * id strings must match.
 */
package app.forms

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.splash.SplashActivity

object NotificationHelper {
    fun showNotification(context: Context, id: Int, title: String, message: String) {
        // Create notification channel (for API 26+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channelName = context.getString(R.string.notif_channel_name)
            val channelDescription = context.getString(R.string.notif_channel_description)
            val channelId = "channel_id_mobfacil"
            val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
            channel.description = channelDescription
            channel.enableLights(true)
            channel.lightColor = context.getColor(R.color.colorPrimary)
            channel.enableVibration(true)
            // Android reads this pattern as alternating off and on times in milliseconds, starting
            // with a wait.
            channel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            // Creating a channel whose id already exists does not add a second one, so calling
            // this on every notification is allowed.
            notificationManager.createNotificationChannel(channel)
        }

        // Builder for notification
        val mBuilder = NotificationCompat.Builder(context, "channel_id_mobfacil")
            .setSmallIcon(R.drawable.ic_nav_parker)
            .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
            .setContentTitle(title)
            .setContentText(message)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setAutoCancel(true)
            .setContentIntent(
                PendingIntent.getActivity(
                    context, id, Intent(context, SplashActivity::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            )
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

        // Shows a notification (for API 26+ or smaller)
        val notificationManager = NotificationManagerCompat.from(context)
        val notification = mBuilder.build()
        // The id serves as both the notify id and the PendingIntent request code. A later call
        // with the same id therefore replaces that notification, and FLAG_UPDATE_CURRENT updates
        // its intent instead of making a second one.
        notificationManager.notify(null, id, notification)
    }
}
