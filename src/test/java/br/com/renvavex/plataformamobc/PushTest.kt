/*
 * Checks push handling by building the messaging service with Robolectric and handing it the
 * receive intent Firebase's receiver would, then reading posted notifications from the shadow
 * NotificationManager. The tests cover a plain message and its tap opening the app through the
 * splash, a message whose image is fetched from the stub gateway, and a new token reported to the
 * gateway on the next login.
 */
package br.com.renvavex.plataformamobc

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import br.com.renvavex.plataformamobc.services.push.MyFirebaseMessagingService
import br.com.renvavex.plataformamobc.ui.activities.main.MainActivity
import br.com.renvavex.plataformamobc.ui.activities.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {

    /**
     * A getter that re-reads on each access, so polling in runUntil sees notifications posted
     * later.
     */
    private val notifications
        get() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .allNotifications

    /** Hands a data message to the service the way Firebase's receiver does. */
    private fun deliver(vararg data: Pair<String, String>) {
        // A fresh service instance is created for each delivery.
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        val intent = Intent("com.google.android.c2dm.intent.RECEIVE")
            .putExtra("from", "1234567890").putExtra("google.message_id", "0:${System.nanoTime()}")
        // Each data pair goes in as a plain string extra.
        data.forEach { (k, v) -> intent.putExtra(k, v) }
        service.handleIntent(intent)
    }

    @Test
    fun aPushMessageShowsANotificationThatOpensTheApp(): Unit = AppHost().use { host ->
        host.storeLogin("tok-ana-1001")
        deliver("title" to "Passe vencendo", "text" to "Seu passe mensal vence amanhã.")
        assertTrue(host.runUntil { notifications.size == 1 })
        val notification = notifications.single()
        assertEquals("Passe vencendo", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Seu passe mensal vence amanhã.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // A message without imageUrl posts no big picture.
        assertNull(notification.extras.get(Notification.EXTRA_PICTURE))

        // Tapping it opens the app at its start, which routes the stored login to the main screen.
        notification.contentIntent.send()
        host.runUntilScreen(MainActivity::class.java)
        // The app is entered at SplashActivity, which then routes to MainActivity.
        assertTrue(host.screens.first() is SplashActivity)
    }

    @Test
    fun aPushMessageWithAnImageShowsItAsTheBigPicture(): Unit = AppHost().use { host ->
        deliver("title" to "Nova estação", "text" to "Conheça a estação Avenida Paulista.", "imageUrl" to "${host.gateway.url}img/estacao.png")
        assertTrue(host.runUntil { notifications.isNotEmpty() })
        assertNotNull(notifications.single().extras.get(Notification.EXTRA_PICTURE))
    }

    @Test
    fun aNewTokenIsSentWithTheNextInfoRequest(): Unit = AppHost().use { host ->
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onNewToken("fcm-ana-42")
        host.storeLogin("tok-ana-1001")
        host.launch()
        host.runUntilScreen(MainActivity::class.java)
        assertEquals("fcm-ana-42", host.gateway.state.tokens.getValue("tok-ana-1001").firebaseToken)
    }
}
