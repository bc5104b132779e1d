/*
 * Types a query into the place search screen against the AppHost stub backend and checks the
 * autocomplete request and the suggestion. It then picks the first row and checks both the result
 * sent back to the caller and the recent-search row stored in the app's database.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.eaglerewards.R
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.start.AppHost

@RunWith(RobolectricTestRunner::class)
class PlacesSearchActivityTest {

    /** Typing asks autocomplete; a pick is returned to the caller and kept as a recent search. */
    @Test
    fun autocompletesAndReturnsThePick() {
        val backend = AppHost.start()
        val activity = Robolectric.buildActivity(PlacesSearchActivity::class.java).setup().get()
        activity.findViewById<PlaceSearchEditText>(R.id.search).setText("Decatur")
        AppHost.settle(backend)
        // The query string is checked here, not a JSON body: the input parameter must be exactly
        // the typed text.
        assertTrue(backend.received.any { it.path.endsWith("autocomplete/json") && it.query["input"] == "Decatur" })
        val screen = AppHost.screen(activity)
        assertTrue(screen, screen.contains("All Points Decatur, Decatur"))

        // Child 0 is the first laid-out suggestion, the Decatur entry shown above.
        activity.findViewById<RecyclerView>(R.id.list_view).getChildAt(0).performClick()
        AppHost.settle(backend)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The result carries the picked place's id under reference.
        assertEquals("203", shadowOf(activity).resultIntent.getStringExtra("reference"))
        // The DAO query runs on the io scheduler and the test blocks on it. Up to five items are
        // fetched, yet exactly one must exist: the one just picked.
        val recent = AllPointRewardsApplication.instance.volatileDatabase.previousLocationItemDao().getLatestItems(5).subscribeOn(Schedulers.io()).blockingGet()
        assertEquals(listOf("All Points Decatur, Decatur"), recent.map { it.title })
        backend.close()
    }
}
