/*
 * Follows messages from the dashboard badge to the notifications screen against the AppHost stub
 * backend, with a session saved so the dashboard fetches notifications. The test reuses intents
 * the app starts: the message icon's intent builds NotificationsActivity, and a tap on a reward
 * message yields the detail intent. rowWith finds rows by title among laid-out children, and the
 * same list is searched again after a delete.
 */
package com.evrovia.allpointsrewards.view.messages

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.view.dashboard.DashboardActivity
import com.evrovia.allpointsrewards.view.launcher.AuthSession
import com.evrovia.allpointsrewards.view.launcher.EmailCredential
import com.evrovia.allpointsrewards.view.launcher.LoginPassword
import com.evrovia.allpointsrewards.view.launcher.LoginSession
import com.evrovia.allpointsrewards.view.launcher.MyRewardsDetailsScreen
import com.evrovia.allpointsrewards.view.launcher.SecuredData
import com.evrovia.eaglerewards.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.start.AppHost

@RunWith(RobolectricTestRunner::class)
class NotificationsActivityTest {

    /**
     * first() throws if no laid-out row has that title, so a missing message fails at lookup; a
     * row lacking the title view would throw too.
     */
    private fun rowWith(list: RecyclerView, text: String): View =
        (0 until list.childCount).map { list.getChildAt(it) }.first { row ->
            row.findViewById<android.widget.TextView>(R.id.notificationTitleTV).text.toString() == text
        }

    /** The badge shows unread messages; they sync into Room, page in, delete and route on tap. */
    @Test
    fun messagesSyncDeleteAndRoute() {
        val backend = AppHost.start()
        // With a session saved, the dashboard built next acts signed in and requests the
        // notifications.
        SecuredData.save(SecuredData(LoginSession("1001"), AuthSession("c0a80001-0000-4000-8000-000000001001"),
            EmailCredential("ann@example.com"), LoginPassword("Secret123")))

        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        AppHost.settle(backend)
        assertTrue(backend.received.any { it.path.endsWith("GetDashBoardNotifications") })
        // The dot is visible only once the notifications have loaded.
        assertEquals(View.VISIBLE, dashboard.findViewById<View>(R.id.dot).visibility)

        dashboard.findViewById<View>(R.id.message).performClick()
        val intent = shadowOf(dashboard).nextStartedActivity
        assertEquals(NotificationsActivity::class.java.name, intent.component!!.className)
        val messages = Robolectric.buildActivity(NotificationsActivity::class.java, intent).setup().get()
        AppHost.settle(backend)
        val screen = AppHost.screen(messages)
        assertTrue(screen, screen.contains("New deal nearby") && screen.contains("Reward earned"))

        val list = messages.findViewById<RecyclerView>(R.id.notifications)
        // The delete view sits inside the row; the backend is settled so the delete call is
        // recorded before it is checked.
        rowWith(list, "New deal nearby").findViewById<View>(R.id.delete).performClick()
        AppHost.settle(backend)
        assertTrue(backend.received.any { it.path.endsWith("DeleteNotification") })
        // The deleted message must leave the rendered screen, not only the backend.
        assertFalse(AppHost.screen(messages).contains("New deal nearby"))

        // A tap on the row body, not on its delete view, routes to the message's target.
        rowWith(list, "Reward earned").findViewById<View>(R.id.notification).performClick()
        val next = shadowOf(messages).nextStartedActivity
        assertEquals(MyRewardsDetailsScreen::class.java.name, next.component!!.className)
        // The route passes the message's reward id as the rewardId extra.
        assertEquals("402", next.getStringExtra("rewardId"))
        backend.close()
    }
}
