/*
 * Opens the places list for deal 302 against the AppHost stub backend. It checks the request and
 * which place names appear, then gets the map from the support map fragment and checks its
 * markers.
 */
package com.evrovia.allpointsrewards.view.launcher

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
class PlacesListScreenTest {

    /** The places of a deal list, and the first one is marked on the map. */
    @Test
    fun listsThePlacesOfADeal() {
        val backend = AppHost.start()
        val activity = Robolectric.buildActivity(PlacesListScreen::class.java,
            PlacesListScreen.createIntent("302", headerValue = "10c off per gallon")).setup().get()
        AppHost.settle(backend)
        val screen = AppHost.screen(activity)
        assertTrue(backend.received.any { it.path.endsWith("GetPlacesByDealId") && it.obj.get("DealId").asString == "302" })
        assertTrue(screen, screen.contains("All Points Downtown") && screen.contains("All Points Decatur"))
        // Midtown must not appear, so the list holds only these two places.
        assertTrue(screen, !screen.contains("All Points Midtown"))

        // getMapAsync hands over the map through a callback, so the backend is settled before
        // googleMap is read.
        var googleMap: GoogleMap? = null
        (activity.supportFragmentManager.findFragmentById(R.id.support_map_fragment) as SupportMapFragment).getMapAsync { googleMap = it }
        AppHost.settle(backend)
        // Two places are listed but exactly one marker is expected. Doubles print here without
        // trailing zeros, so the marker reads 33.755 where the detail URL elsewhere shows 33.7550.
        assertEquals(listOf("33.755,-84.388"), googleMap!!.markers.map { "${it.position.latitude},${it.position.longitude}" })
        backend.close()
    }
}
