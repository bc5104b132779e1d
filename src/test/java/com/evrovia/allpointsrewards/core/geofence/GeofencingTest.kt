/*
 * Drives the geofence flow end to end under Robolectric. The places sync worker fetches nearby
 * places from the stub backend and registers them in the shadowed Play Services geofence store. A
 * hand-built entry intent then goes through the broadcast receiver to the transitions service,
 * which posts the entry to the backend and flags the place in Room. The main looper is idled by
 * hand throughout, because work posted to it does not run on its own. waitFor polls because the
 * sync and the post finish on other threads.
 */
package com.evrovia.allpointsrewards.core.geofence

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.core.geofence.receivers.GeofencePlaceFenceBroadcastReceiver
import com.evrovia.allpointsrewards.core.geofence.services.GeofencePlaceTransitionsService
import com.evrovia.allpointsrewards.core.geofence.services.DatabaseSyncAndAddGeofencesWorker
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.google.android.gms.location.Geofence
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.playservices.PlayServicesShadows
import stubs.start.AppHost
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class GeofencingTest {

    /** Runs [block] off the main thread (Room refuses it) while the main looper keeps turning. */
    private fun offMain(block: () -> Unit) {
        // Holds any failure from the worker thread so it can be rethrown on the test thread;
        // otherwise an assertion failing inside block would only end the worker and the test would
        // go on as if it passed.
        var error: Throwable? = null
        val worker = thread { try { block() } catch (e: Throwable) { error = e } }
        // Keeps idling the main looper while the worker runs, so main-thread work the block may
        // wait on still gets delivered.
        while (worker.isAlive) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        error?.let { throw it }
    }

    /** The places sync stores the nearby places as geofences; entering one marks it and posts to the backend. */
    @Test
    fun placesSyncRegistersGeofencesAndAnEntryPostsToTheBackend() {
        val backend = AppHost.start()
        val app = AllPointRewardsApplication.instance
        // The geofence map is static state of the shadows; clearing it keeps registrations left by
        // other tests from satisfying the size check below.
        PlayServicesShadows.geofences.clear()
        // The sync waits for a validated network (WorkManager's CONNECTED constraint).
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        // Binds the capabilities to the active network so the CONNECTED constraint sees a
        // validated internet connection.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)

        DatabaseSyncAndAddGeofencesWorker.schedulePeriodic()
        // More than one entry is awaited because key "1" is checked separately below and a place
        // fence is taken as any other key.
        waitFor { PlayServicesShadows.geofences.size > 1 }
        assertTrue(backend.received.any { it.path == "places/nearby" })
        assertTrue("1" in PlayServicesShadows.geofences.keys)
        // Any key other than "1" is used as the place id; it is later parsed with toInt and
        // toLong, so the keys must be numeric.
        val placeId = PlayServicesShadows.geofences.keys.first { it != "1" }

        val fence = PlayServicesShadows.geofences.getValue(placeId) as Parcelable
        // Serialises the registered fence into marshalled parcel bytes, the form carried by the
        // geofence-list extra; the parcel is recycled once its bytes are taken.
        val bytes = Parcel.obtain().run { fence.writeToParcel(this, 0); marshall().also { recycle() } }
        val here = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 33.7551; longitude = -84.3881; accuracy = 10f; time = System.currentTimeMillis()
        }
        // Builds the intent as a transition delivery would arrive: the transition type, the
        // triggering fences and the triggering location.
        val event = Intent()
            .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
            .putExtra("com.google.android.location.intent.extra.geofence_list", arrayListOf(bytes))
            .putExtra("com.google.android.location.intent.extra.triggering_location", here)
        GeofencePlaceFenceBroadcastReceiver().onReceive(app, event)
        // Drains the started-service queue until the transitions service turns up; when the queue
        // returns null the sequence ends and first throws, failing the test.
        val started = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == GeofencePlaceTransitionsService::class.java.name }
        // Robolectric records a startService call but does not run the service, so the captured
        // intent is replayed into a built service.
        Robolectric.buildService(GeofencePlaceTransitionsService::class.java, started).create().startCommand(0, 1)
        waitFor { backend.geofenceNotifications.isNotEmpty() }

        // single also fails if more than one notification was posted for this one entry.
        assertEquals(placeId.toInt(), backend.geofenceNotifications.single().get("PlaceId").asInt)
        offMain { assertTrue(app.volatileDatabase.placesDao().getPlaceById(placeId.toLong()).blockingGet().userAtLocation) }
        backend.close()
    }

    private fun waitFor(condition: () -> Boolean) {
        // Gives up silently after 30 seconds; the assertions that follow then report the failure.
        val end = System.currentTimeMillis() + 30000
        while (!condition() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
    }
}
