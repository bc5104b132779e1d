package com.evrovia.allpointsrewards.view.parentDeal

import android.os.Looper
import com.evrovia.allpointsrewards.view.launcher.DealDetailScreen
import com.evrovia.eaglerewards.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import stubs.start.AppHost

@RunWith(RobolectricTestRunner::class)
class ParentDealActivityTest {

    /** J13: a shake deal hands over to the game screen; a shake there decides the deal (this one is not claimable here). */
    @Test
    fun shakeDecidesTheDeal() {
        val backend = AppHost.start()
        val detail = Robolectric.buildActivity(DealDetailScreen::class.java, DealDetailScreen.createIntent("303")).setup().get()
        AppHost.settle(backend)
        val game = shadowOf(detail).nextStartedActivity
        assertEquals(ParentDealActivity::class.java.name, game.component?.className)

        val activity = Robolectric.buildActivity(ParentDealActivity::class.java, game).setup().get()
        AppHost.settle(backend)
        val shake = activity.supportFragmentManager.fragments.filterIsInstance<ShakeDealFragment>().single()
        shake.onOptionsItemSelected(RoboMenuItem(R.id.action_shake))
        Thread.sleep(2000)
        shadowOf(Looper.getMainLooper()).idle()
        val screen = AppHost.screen(activity)
        assertTrue(screen, screen.contains(activity.getString(R.string.not_claimable_message)))
        backend.close()
    }
}
