/*
 * Opens the nearby places screen against the AppHost stub backend and checks the search request
 * and the order of places. It then relaunches the same intent in map mode and checks that the map
 * draws the places without any new backend call.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.content.Intent
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.evrovia.eaglerewards.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.start.AppHost

@RunWith(RobolectricTestRunner::class)
class PlacesScreenTest {

    /** Nearby places list by distance; the map mode draws the same places as markers. */
    @Test
    fun listsNearbyPlacesThenShowsThemOnTheMap() {
        val backend = AppHost.start()
        val list = Robolectric.buildActivity(PlacesScreen::class.java, PlacesScreen.createIntent()).setup().get()
        AppHost.settle(backend)
        val screen = AppHost.screen(list)
        assertTrue(backend.received.any { it.path.endsWith("SearchPlaces") })
        // indexOf gives -1 for a missing name. The range check therefore fails if Downtown is
        // absent, if Decatur is absent (the range 0 until -1 is empty), or if Downtown comes after
        // Decatur.
        assertTrue(screen, screen.indexOf("All Points Downtown") in 0 until screen.indexOf("All Points Decatur"))

        // The list toggle relaunches the same intent, with the places it cached, in map mode.
        val calls = backend.received.size
        // The call count was taken just before this relaunch. Copying list.intent keeps whatever
        // extras the list screen carried, and only show_map is added.
        val map = Robolectric.buildActivity(PlacesScreen::class.java, Intent(list.intent).putExtra("show_map", true)).setup().get()
        AppHost.settle(backend)
        val fragment = map.supportFragmentManager.findFragmentById(R.id.main_content) as MapPlacesFragment
        // The map fragment sits inside MapPlacesFragment's child manager, not the activity's.
        var googleMap: GoogleMap? = null
        (fragment.childFragmentManager.findFragmentById(R.id.map_view) as SupportMapFragment).getMapAsync { googleMap = it }
        AppHost.settle(backend)
        // An unchanged count means map mode drew its markers without asking the backend again.
        assertEquals(calls, backend.received.size)
        assertTrue(googleMap!!.markers.any { it.title == "All Points Downtown" })
        backend.close()
    }
}
