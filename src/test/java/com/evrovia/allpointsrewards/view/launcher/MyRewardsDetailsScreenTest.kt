package com.evrovia.allpointsrewards.view.launcher

import androidx.recyclerview.widget.RecyclerView
import com.evrovia.eaglerewards.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.start.AppHost

@RunWith(RobolectricTestRunner::class)
class MyRewardsDetailsScreenTest {

    /** J21: the reward's details load with its progress and its places and feedback rows. */
    @Test
    fun showsRewardProgress() {
        val backend = AppHost.start()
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
}
