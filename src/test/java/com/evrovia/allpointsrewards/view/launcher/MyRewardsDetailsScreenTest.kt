/*
 * Checks the reward detail screen in two ways against the AppHost stub backend. In the first it is
 * opened directly for reward 401. In the second it is reached through the app's own flow: a
 * check-in, the View rewards dialog, the reward list and a tap on the earned row. In that second
 * test each screen is built from the intent the previous one started, so extras such as InfoID are
 * the ones the app itself set.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.view.checkInScreen.CheckInActivity
import com.evrovia.eaglerewards.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.start.AppHost

@RunWith(RobolectricTestRunner::class)
class MyRewardsDetailsScreenTest {

    /** The reward's details load with its progress and its places and feedback rows. */
    @Test
    fun showsRewardProgress() {
        val backend = AppHost.start()
        // The strings pass straight to buildIntent; the first is the reward id that the details
        // request must carry as RewardId.
        val activity = Robolectric.buildActivity(MyRewardsDetailsScreen::class.java,
            MyRewardsDetailsScreen.buildIntent("401", "3", "1")).setup().get()
        AppHost.settle(backend)
        assertTrue(backend.received.any { it.path.endsWith("GetRewardDetails") && it.obj.get("RewardId").asString == "401" })
        val screen = AppHost.screen(activity)
        assertTrue(screen, screen.contains("Free car wash") && screen.contains("Check in 5 times") && screen.contains("0 of 5"))
        // the reward, its details and the feedback row
        assertTrue(activity.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount >= 3)
        backend.close()
    }

    /** A check-in brings the points (4 of 5) up to the reward's requirement; its row shows it earned and its detail offers the claim. */
    @Test
    fun aRewardEarnedByCheckingInOffersTheClaim() {
        val backend = AppHost.start()
        AppHost.signIn(backend)

        val checkIn = Robolectric.buildActivity(CheckInActivity::class.java, CheckInActivity.createIntent()).setup().get()
        AppHost.settle(backend)
        // Checks in at the second laid-out place row; in this test that check-in is what lifts the
        // points to the reward's requirement.
        checkIn.findViewById<RecyclerView>(R.id.places).getChildAt(1).findViewById<View>(R.id.place).performClick()
        AppHost.settle(backend)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick() // "View rewards"
        // Idling the main looper runs the work posted by the dialog click, so the
        // RewardListActivity intent has been started before it is read below.
        shadowOf(Looper.getMainLooper()).idle()

        // The list screen is built from the intent the check-in screen started, not from a
        // hand-made one.
        val list = Robolectric.buildActivity(RewardListActivity::class.java, shadowOf(checkIn).nextStartedActivity).setup().get()
        AppHost.settle(backend)
        // Rows are gathered from every fragment that has a recycler_view, since the list screen
        // can hold more than one list. The first row titled Free car wash is used, and first()
        // fails the test if no such row is laid out.
        val row = list.supportFragmentManager.fragments.mapNotNull { it.view?.findViewById<RecyclerView>(R.id.recycler_view) }
            .flatMap { rows -> (0 until rows.childCount).map { rows.getChildAt(it) } }
            .first { it.findViewById<TextView>(R.id.reward_title)?.text == "Free car wash" }
        assertEquals("Earned! Ready to claim", row.findViewById<TextView>(R.id.reward_caption).text.toString())
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.reward_earned_image).visibility)
        row.performClick()
        val intent = shadowOf(list).nextStartedActivity
        assertEquals("1", intent.getStringExtra("InfoID"))

        val detail = Robolectric.buildActivity(MyRewardsDetailsScreen::class.java, intent).setup().get()
        AppHost.settle(backend)
        val claim = detail.findViewById<Button>(R.id.btnRewardsDetailClaimIt)
        // The rendered screen text is the failure message, so a failed check shows what the detail
        // screen showed instead.
        assertTrue(AppHost.screen(detail), claim.isShown && claim.isEnabled && claim.text == "Claim it")
        backend.close()
    }
}
