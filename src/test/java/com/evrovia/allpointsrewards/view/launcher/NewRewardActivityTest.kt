/*
 * Tests the reward hub for a signed-in user against the AppHost stub backend. With the default
 * sign-in, the hub fetches the summary and, having one program, starts RewardListActivity with
 * RetailerId 1. That intent is then built into the list screen, whose two lists must both have
 * rows. Signing in as a second user shows the hub's error state instead.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.view.View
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

@RunWith(RobolectricTestRunner::class)
class NewRewardActivityTest {

    /** The one reward program of the user opens its reward list, whose My Rewards tab lists the user's rewards. */
    @Test
    fun opensTheProgramAndListsItsRewards() {
        val backend = AppHost.start()
        AppHost.signIn(backend)
        val hub = Robolectric.buildActivity(NewRewardActivity::class.java).setup().get()
        AppHost.settle(backend)
        assertTrue(backend.received.any { it.path.endsWith("GetRewardSummary") })
        // The hub starts the list screen itself after the summary loads, with no tap needed.
        val next = shadowOf(hub).nextStartedActivity
        assertEquals(RewardListActivity::class.java.name, next.component?.className)
        assertEquals("1", next.getStringExtra("RetailerId"))

        val list = Robolectric.buildActivity(RewardListActivity::class.java, next).setup().get()
        AppHost.settle(backend)
        // The ?. lets a GetRewards body without ProgramRetailerId count as no match instead of
        // throwing.
        assertTrue(backend.received.any { it.path.endsWith("GetRewards") && it.obj.get("ProgramRetailerId")?.asString == "1" })
        assertTrue(backend.received.any { it.path.endsWith("GetTypeWiseRewardList") })
        val counts = list.supportFragmentManager.fragments.mapNotNull { it.view?.findViewById<RecyclerView>(R.id.recycler_view)?.adapter?.itemCount }
        // mapNotNull drops fragments that have no view or list, so exactly two lists must be found
        // and neither may be empty.
        assertTrue(counts.toString(), counts.all { it > 0 } && counts.size == 2)
        backend.close()
    }

    /** A user in no reward program gets the hub's error text. */
    @Test
    fun showsTheErrorTextWithNoProgram() {
        val backend = AppHost.start()
        AppHost.signIn(backend, "bob@example.com", "Passw0rd!")
        val hub = Robolectric.buildActivity(NewRewardActivity::class.java).setup().get()
        AppHost.settle(backend)
        assertEquals(View.VISIBLE, hub.findViewById<View>(R.id.error_text_view).visibility)
        // Along with the error text, the list must be GONE rather than just invisible.
        assertEquals(View.GONE, hub.findViewById<View>(R.id.recycler_view).visibility)
        backend.close()
    }
}
