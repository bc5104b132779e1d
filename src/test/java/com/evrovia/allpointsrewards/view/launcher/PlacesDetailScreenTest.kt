/*
 * Opens the detail screen for place 201 against the AppHost stub backend. It checks the details
 * request and the place name, then taps the directions row and checks the route intent it starts.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.eaglerewards.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.start.AppHost

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp")
class PlacesDetailScreenTest {

    /** The place's details load from the backend and the directions row opens the route. */
    @Test
    fun showsPlaceDetailsAndOpensDirections() {
        val backend = AppHost.start()
        val activity = Robolectric.buildActivity(PlacesDetailScreen::class.java, PlacesDetailScreen.createIntent("201")).setup().get()
        AppHost.settle(backend)
        val screen = AppHost.screen(activity)
        assertTrue(backend.received.any { it.path.endsWith("GetPlaceDetails") && it.obj.get("PlaceId").asString == "201" })
        assertTrue(screen, screen.contains("All Points Downtown"))

        val rows = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // Only laid-out children are searched, which is why the class runs on a 1200dp-tall
        // screen. The row is matched on the directions string resource, so it follows the app's
        // own title.
        val directions = (0 until rows.childCount).map { rows.getChildAt(it) }
            .firstOrNull { row -> row.findViewById<TextView>(R.id.title)?.text == activity.getString(R.string.directions) }
        assertTrue(screen, directions != null)
        directions!!.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        // The destination is the place's coordinates, written with four decimals in the URL.
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=33.7550,-84.3880", started.dataString)
        backend.close()
    }
}
