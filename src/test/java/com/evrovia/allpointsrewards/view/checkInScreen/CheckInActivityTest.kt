/*
 * Exercises the check-in screen as a signed-in user. The nearby list loads, and a tap on a place
 * first asks the backend whether the device is within that store's radius, then posts the check-in
 * and shows the answer. The second test repeats a check-in to get the too-soon message, then moves
 * the device far away to get the no-places message.
 */
package com.evrovia.allpointsrewards.view.checkInScreen

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.eaglerewards.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.start.AppHost

@RunWith(RobolectricTestRunner::class)
class CheckInActivityTest {

    /** Nearby places list; a tap checks the store radius, posts the check-in and shows its answer. */
    @Test
    fun checksInAtTheNearestPlace() {
        val backend = AppHost.start()
        AppHost.signIn(backend)

        val activity = Robolectric.buildActivity(CheckInActivity::class.java, CheckInActivity.createIntent()).setup().get()
        AppHost.settle(backend)
        assertTrue(backend.received.any { it.path.endsWith("PlacesNearBy") })
        val places = activity.findViewById<RecyclerView>(R.id.places)
        assertTrue(AppHost.screen(activity), AppHost.screen(activity).contains("All Points Downtown"))

        // Row 1 is tapped; the request check below expects it to be the place with EntityID 201.
        places.getChildAt(1).findViewById<android.view.View>(R.id.place).performClick()
        AppHost.settle(backend)
        assertTrue(backend.received.any { it.path.endsWith("IsDeviceWithinStoreRadius") && it.obj.get("EntityID").asString == "201" })
        // checkIns holds each check-in the stub accepted: exactly one, for place 201.
        assertEquals(listOf("201"), backend.checkIns.map { it.get("placeId").asString })
        val screen = AppHost.screen(activity)
        assertTrue(screen, screen.contains("You checked in at All Points Downtown"))
        backend.close()
    }

    /** A second check-in too soon says when the next one opens, and far from every place the screen says no place is near. */
    @Test
    fun saysWhyNoCheckInHappens() {
        val backend = AppHost.start()
        AppHost.signIn(backend)
        // Two screens in a row; the second attempt, it == 1, comes too soon after the first and
        // gets the wait message.
        repeat(2) {
            val activity = Robolectric.buildActivity(CheckInActivity::class.java, CheckInActivity.createIntent()).setup().get()
            AppHost.settle(backend)
            activity.findViewById<RecyclerView>(R.id.places).getChildAt(1).findViewById<android.view.View>(R.id.place).performClick()
            AppHost.settle(backend)
            if (it == 1) assertTrue(AppHost.screen(activity), AppHost.screen(activity).contains("You already checked in at All Points Downtown. Check in again in 60 minutes."))
        }
        // The refused second attempt must not be recorded as a check-in.
        assertEquals(1, backend.checkIns.size)

        // Moves the device so no place is near; the screen then reports none within 25 miles and
        // stays open.
        AppHost.moveTo(40.7128, -74.0060)
        val far = Robolectric.buildActivity(CheckInActivity::class.java, CheckInActivity.createIntent()).setup().get()
        AppHost.settle(backend)
        assertEquals("There are no participating places within 25 miles of you.", far.findViewById<TextView>(R.id.noPlacesMessage).text.toString())
        assertTrue(!far.isFinishing)
        backend.close()
    }
}
