/*
 * Feeds the FCM listener service one data message describing a deal and checks what it posts. It
 * expects a single notification whose title and text come from the title and mp_message fields, a
 * channel with the default id, and a tap intent that opens SplashActivity with the deal screen
 * nested inside it.
 */
package com.evrovia.allpointsrewards.core.fcm

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.evrovia.allpointsrewards.view.SplashActivity
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.DealDetailScreen
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.start.AppHost

@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {

    /** A pushed deal message becomes a notification whose tap goes through the splash to the deal. */
    @Test
    fun pushedDealBecomesANotificationThatOpensTheDealThroughTheSplash() {
        val backend = AppHost.start()
        // Robolectric builds and creates the service, which is then called directly as FCM would
        // call it.
        val service = Robolectric.buildService(MyFcmListenerService::class.java).create().get()
        service.onMessageReceived(
            RemoteMessage.Builder("app")
                .addData("title", "Fuel deal")
                .addData("mp_message", "Double points today")
                .addData("EntityType", "deal")
                .addData("EntityId", "101")
                .build()
        )

        val app = AllPointRewardsApplication.instance
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single fails unless exactly one notification was posted.
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("Fuel deal", shadowOf(notification).contentTitle)
        assertEquals("Double points today", shadowOf(notification).contentText)
        assertTrue(shadowOf(manager).notificationChannels.any { it.id == NotificationChannelType.DEFAULT.channelId })

        // The last intent saved in the PendingIntent is the one a tap launches.
        val splash = shadowOf(notification.contentIntent).savedIntents.last()
        assertEquals(SplashActivity::class.java.name, splash.component?.className)
        // The deal screen travels as a Parcelable extra, so the splash runs first, and the
        // EntityId 101 reaches the deal screen as dealId.
        val next = splash.getParcelableExtra<Intent>("nextIntent")!!
        assertEquals(DealDetailScreen::class.java.name, next.component?.className)
        assertEquals("101", next.getStringExtra("dealId"))
        assertTrue(next.getBooleanExtra("fromNotificationClick", false))
        backend.close()
    }
}
