/*
 * Checks that DealsMapScreen turns a list of places into map markers, centres the camera on the
 * first place and opens the place detail screen from a marker's info window. Places are built from
 * JSON with the app's own Gson instance, so they go through the same field mapping as backend
 * data. The map is reached through getMapAsync, and the main looper is idled so that callback
 * runs.
 */
package com.evrovia.allpointsrewards.core.maps

import android.os.Looper
import com.evrovia.allpointsrewards.model.PlaceDetailsResponse
import com.evrovia.allpointsrewards.view.gsonInstance
import com.evrovia.allpointsrewards.view.launcher.PlacesDetailScreen
import com.evrovia.eaglerewards.R
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.start.AppHost

@RunWith(RobolectricTestRunner::class)
class DealsMapScreenTest {

    /**
     * Latitude and longitude are given as JSON strings and IsOtherVendor as a bare JSON boolean.
     */
    private fun place(id: String, name: String, lat: String, lng: String, otherVendor: Boolean = false) = gsonInstance.fromJson(
        """{"PlaceId":"$id","PlaceName":"$name","Latitude":"$lat","Longitude":"$lng","Address1":"$name street","IsOtherVendor":$otherVendor}""",
        PlaceDetailsResponse::class.java
    )

    /** The places of a deal show as markers, the camera centres on the first, and a marker's balloon opens the place. */
    @Test
    fun placesShowAsMarkersAndABalloonOpensThePlace() {
        val backend = AppHost.start()
        val places = arrayListOf(place("9", "All Points Downtown", "33.755", "-84.388"), place("11", "All Points Decatur", "33.774", "-84.296"))
        val activity = Robolectric.buildActivity(DealsMapScreen::class.java,
            DealsMapScreen.createIntent(places, "10c off per gallon", null)).setup().get()
        // The callback fires later; the idle below delivers it, and the !! fails the test if it
        // never did.
        var googleMap: GoogleMap? = null
        (activity.supportFragmentManager.findFragmentById(R.id.mapview) as SupportMapFragment).getMapAsync { googleMap = it }
        shadowOf(Looper.getMainLooper()).idle()
        val map = googleMap!!

        assertEquals("10c off per gallon", activity.supportActionBar?.title)
        // Each marker title starts with the place's index in the list, so "1|All Points Decatur"
        // is the second place, id 11.
        assertEquals(listOf("0|All Points Downtown", "1|All Points Decatur"), map.markers.map { it.title })
        assertEquals(33.755, map.cameraPosition.target.latitude, 1e-6)
        // zoom is compared as a Float, so the expected value is written 10f.
        assertEquals(10f, map.cameraPosition.zoom)

        // Calls the listener the screen registered, as a tap on the second marker's balloon would.
        map.onInfoWindowClickListener.onInfoWindowClick(map.markers[1])
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(PlacesDetailScreen::class.java.name, next.component?.className)
        // The place id travels as a String extra.
        assertEquals("11", next.getStringExtra("placeId"))
        backend.close()
    }
}
