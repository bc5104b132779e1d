/*
 * Walks the detail screen for deal 301, signed in, from load to claim against the AppHost stub
 * backend. Each step triggers work and settles the backend before asserting on its recorded calls:
 * the details request, the play button starting the player, the radius check after Claim It, and
 * the dialog starting the claim screen. nextStartedActivity is consumed in order, so the player
 * intent is read before the claim intent is checked.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import android.content.DialogInterface
import com.evrovia.allpointsrewards.view.claimScreen.ClaimActivity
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
class DealDetailScreenTest {

    /** The deal's details load, its video plays, the claim button checks the store radius, and the claim dialog opens the claim screen. */
    @Test
    fun showsDealAndClaimsIt() {
        val backend = AppHost.start()
        AppHost.signIn(backend)
        val activity = Robolectric.buildActivity(DealDetailScreen::class.java, DealDetailScreen.createIntent("301")).setup().get()
        AppHost.settle(backend)
        // Matches both the endpoint suffix and the DealId field of the posted JSON, so a details
        // call for another deal would not count.
        assertTrue(backend.received.any { it.path.endsWith("GetDealsDetails") && it.obj.get("DealId").asString == "301" })
        val screen = AppHost.screen(activity)
        assertTrue(screen, screen.contains("Free coffee with any fill-up"))

        // the deal's video page shows a play button that opens the player with the video's id
        val play = activity.findViewById<View>(R.id.playButton)
        assertEquals(View.VISIBLE, play.visibility)
        play.performClick()
        // Reading nextStartedActivity consumes this intent, so the later check for ClaimActivity
        // sees only what the claim dialog started.
        val player = shadowOf(activity).nextStartedActivity
        assertEquals(PlayerViewDemoActivity::class.java.name, player.component?.className)
        assertEquals("dQw4w9WgXcQ", player.getStringExtra("VideoUrl"))

        activity.findViewById<Button>(R.id.btnClaimIt).performClick()
        AppHost.settle(backend)
        // The radius request must carry the same deal id under EntityID.
        assertTrue(backend.received.any { it.path.endsWith("IsDeviceWithinStoreRadius") && it.obj.get("EntityID").asString == "301" })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The latest dialog is the one shown after the radius check; its positive button starts
        // the claim screen once the backend settles.
        AppHost.settle(backend)
        assertEquals(ClaimActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        backend.close()
    }
}
