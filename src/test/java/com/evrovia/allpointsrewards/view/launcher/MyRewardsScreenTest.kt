/*
 * Opens the rewards screen for place 203 against the AppHost stub backend and checks both the
 * request and the rendered text. A group header and that place's reward must appear, while Free
 * car wash must not, so only the rewards returned for this place are listed.
 */
package com.evrovia.allpointsrewards.view.launcher

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.start.AppHost

@RunWith(RobolectricTestRunner::class)
class MyRewardsScreenTest {

    /** The rewards of one place list under their group headers. */
    @Test
    fun listsThePlacesRewardsByGroup() {
        val backend = AppHost.start()
        val activity = Robolectric.buildActivity(MyRewardsScreen::class.java,
            MyRewardsScreen.createIntent("203", "All Points Decatur", null)).setup().get()
        AppHost.settle(backend)
        assertTrue(backend.received.any { it.path.endsWith("GetRewardListByPlaceId") && it.obj.get("PlaceId").asString == "203" })
        val screen = AppHost.screen(activity)
        assertTrue(screen, screen.contains("Daily") && screen.contains("Free fountain drink"))
        assertTrue(screen, !screen.contains("Free car wash"))
        backend.close()
    }
}
