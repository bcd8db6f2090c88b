/*
 * Receives push messages, copies title, text and imageUrl from the data map into the shared
 * PushPayload fields, then posts an ImageLoadRunnable built on this service to the main thread.
 * showNotification reads those same PushPayload fields, so they must be set before a notification
 * is built, and a later message overwrites an earlier one's values. Tapping a notification opens
 * SplashActivity. onNewToken stores the refreshed registration token in the "mobc" shared
 * preferences.
 */
package br.com.renvavex.plataformamobc.services.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.media.RingtoneManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.app.NotificationCompat
import app.push.loader.ImageLoadRunnable
import app.push.loader.PushPayload
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.PlataformaMobcApplication
import br.com.renvavex.plataformamobc.ui.activities.splash.SplashActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import kotlin.random.Random

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Picasso callback; a loaded bitmap posts a big-picture notification, while a failed load
     * posts the notification without the picture.
     */
    val imageTarget = object : Target {
        override fun onPrepareLoad(drawable: Drawable?) {}

        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
            showNotification(this@MyFirebaseMessagingService,  bitmap, true)
        }

        override fun onBitmapFailed(e: Exception?, drawable: Drawable?) {
            showNotification(this@MyFirebaseMessagingService, null, false)
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // A missing key becomes an empty string, so the title and text passed to the notification
        // builder are never null.
        PushPayload.title = remoteMessage.data["title"] ?: ""
        PushPayload.text = remoteMessage.data["text"] ?: ""
        PushPayload.imageUrl = remoteMessage.data["imageUrl"] ?: ""
        val gameUrl = remoteMessage.data["gameUrl"]

        if (remoteMessage.data != null) {
            // onMessageReceived runs on a background thread, so the runnable is handed to the main
            // looper to run on the UI thread.
            val handler = Handler(Looper.getMainLooper())
            handler.post(ImageLoadRunnable(this@MyFirebaseMessagingService))
        }

        Log.d(TAG, "From: " + remoteMessage.from)

        remoteMessage.data.isEmpty()
        Log.d(TAG, "Message data payload: " + remoteMessage.data)

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            Log.d(TAG, "Message Notification Body: ${it.body}")
        }
    }

    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token: $token")
        if (PlataformaMobcApplication.instance == null)
            PlataformaMobcApplication.instance = PlataformaMobcApplication()
        if (PlataformaMobcApplication.instance == null)
            PlataformaMobcApplication.instance = PlataformaMobcApplication()
        // apply writes to disk asynchronously; the token is stored under the key firebaseToken in
        // the "mobc" file, not in the preferences file opened by PlataformaMobcApplication.
        val instance = PlataformaMobcApplication.instance!!
        val sharedPreferences = instance.applicationContext.getSharedPreferences("mobc", Context.MODE_PRIVATE)
        sharedPreferences.edit().putString("firebaseToken", token).apply()
    }

    companion object{
        /**
         * Builds and posts one notification from the current PushPayload title and text; the
         * big-picture style needs both a non-null bitmap and hasImage, so the failure callback's
         * null, false gives a plain notification.
         */
        fun showNotification(myFirebaseMessagingService: MyFirebaseMessagingService, bitmap: Bitmap?, hasImage: Boolean) {
            val defaultSoundUri =
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            val intent = Intent(myFirebaseMessagingService.applicationContext, SplashActivity::class.java)
            // If SplashActivity is already in the task, the activities above it are cleared and
            // that instance receives the intent instead of a new one being created.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP

            // Every notification uses request code 0, and FLAG_ONE_SHOT lets the pending intent be
            // sent only once.
            val pendingIntent: PendingIntent = PendingIntent.getActivity(
                myFirebaseMessagingService.applicationContext, 0, intent,
                PendingIntent.FLAG_ONE_SHOT
            )
            val channelId = "101"

            val notificationManager =
                myFirebaseMessagingService.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Channels exist only from Android O; creating channel "101" again on later calls is
            // allowed, but once it exists the app cannot change its importance or vibration.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    channelId, myFirebaseMessagingService.applicationContext.getString(R.string.notificacoes),
                    NotificationManager.IMPORTANCE_MAX
                )
                channel.description = myFirebaseMessagingService.applicationContext.getString(R.string.app_name)
                channel.enableLights(true)
                // The pattern alternates off and on durations in milliseconds: start at once,
                // vibrate 1000, pause 500, vibrate 1000.
                channel.vibrationPattern = longArrayOf(0, 1000, 500, 1000)
                channel.enableVibration(true)
                notificationManager.createNotificationChannel(channel)
            }

            val notificationBuilder =
                NotificationCompat.Builder(myFirebaseMessagingService, channelId)

            if (bitmap != null && hasImage) {
                notificationBuilder.setStyle(
                    NotificationCompat.BigPictureStyle()
                        .bigPicture(bitmap)
                )
            }

            notificationBuilder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(PushPayload.title)
                .setContentText(PushPayload.text)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setLargeIcon(
                    BitmapFactory.decodeResource(
                        myFirebaseMessagingService.applicationContext.resources,
                        R.mipmap.ic_launcher_round
                    )
                )

            // A random id keeps each notification separate instead of replacing the previous one,
            // unless two ids happen to collide.
            notificationManager.notify(Random.nextInt(), notificationBuilder.build())
        }
        private const val TAG = "MyFirebaseMsgService"
    }
}
