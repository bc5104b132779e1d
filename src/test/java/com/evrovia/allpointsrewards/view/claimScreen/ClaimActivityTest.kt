/*
 * Starts a claim of item 601 of reward 501 and checks three things. One claim reaches the backend,
 * its barcode and countdown show, and the expired message appears once the countdown runs out.
 * idleFor advances the looper's clock, so the timer's posted ticks run without real waiting.
 */
package com.evrovia.allpointsrewards.view.claimScreen

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.eaglerewards.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.start.AppHost
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ClaimActivityTest {

    /** The claim goes to the backend, its barcode shows with the countdown, and at zero the expired dialog shows. */
    @Test
    fun showsBarcodesThenExpires() {
        val backend = AppHost.start()
        AppHost.signIn(backend)
        val intent = ClaimActivity.createIntent("501", "601", "33.7551", "-84.3881", "10.0", "Catalog Reward")
        val activity = Robolectric.buildActivity(ClaimActivity::class.java, intent).setup().get()
        AppHost.settle(backend)
        assertTrue(backend.received.any { it.path.endsWith("rewards/501/items/601/claims") })
        assertEquals(1, backend.claims.size)
        val screen = AppHost.screen(activity)
        assertTrue(screen, screen.contains("Candy bar"))
        // Matches the countdown text as it reads at the start.
        assertTrue(screen, screen.contains("10:0"))
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount)

        // Eleven minutes pass in looper time, enough for the countdown seen above to run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11))
        val expired = AppHost.screen(activity)
        assertTrue(expired, expired.contains(activity.getString(R.string.coupon_expired)))
        backend.close()
    }
}
