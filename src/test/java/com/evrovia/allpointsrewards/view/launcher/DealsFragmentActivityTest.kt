package com.evrovia.allpointsrewards.view.launcher

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.view.places.DealsListFragment
import com.evrovia.allpointsrewards.view.places.FavoriteDealsFragment
import com.evrovia.eaglerewards.R
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.start.AppHost

@RunWith(RobolectricTestRunner::class)
class DealsFragmentActivityTest {

    /** The Deals screen lists the deals near the device and the user's favorite deals; a tap opens the deal. */
    @Test
    fun listsDealsAndFavorites() {
        val backend = AppHost.start()
        AppHost.signIn(backend)
        // The favorite is set through the app's own client before the screen opens, so
        // GetFavoriteDeals returns deal 301 as the only favorite.
        val favorite = Request.Builder().url("https://ws.dealhub.example/DealsService.svc/SetDealFavorite")
            .post(RequestBody.create(MediaType.parse("application/json"), """{"DealId":"301","IsFavorite":"true","LoginId":"1001"}""")).build()
        // execute() runs the call synchronously; the response is closed so its connection is
        // released.
        AllPointRewardsApplication.instance.httpClient.newCall(favorite).execute().close()

        val activity = Robolectric.buildActivity(DealsFragmentActivity::class.java, DealsFragmentActivity.createIntent()).setup().get()
        AppHost.settle(backend)
        assertTrue(backend.received.any { it.path.endsWith("GetFavoriteDeals") })

        // "near me" (category 4) is asked with the device's point: the deals of places within reach, nearest first, no hidden child deal
        assertTrue(backend.received.any { it.path.endsWith("GetDealsByCategory") && it.obj.get("CategoryId").asString == "4" && it.obj.get("Latitude").asString == "33.7551" })
        // Three nearby rows: row 0 is 301 and row 2 is 303, in nearest-first order.
        assertEquals("301", openRow(activity, list<DealsListFragment>(activity), 0, 3))
        assertEquals("303", openRow(activity, list<DealsListFragment>(activity), 2, 3))
        assertEquals("301", openRow(activity, list<FavoriteDealsFragment>(activity), 0, 1))
        backend.close()
    }

    /**
     * single() requires exactly one attached fragment of the given type.
     */
    private inline fun <reified T : Fragment> list(activity: DealsFragmentActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<T>().single().requireView().findViewById<RecyclerView>(R.id.recycler_view)

    /** Taps row [row] of a list of [count] rows; gives the deal id of the detail screen it opens. */
    private fun openRow(activity: DealsFragmentActivity, list: RecyclerView, row: Int, count: Int): String? {
        assertEquals(count, list.adapter?.itemCount)
        // Without a measure and layout the RecyclerView creates no child rows and getChildAt
        // returns null; 3000 px of height leaves room for every row asked for.
        list.measure(0, 0); list.layout(0, 0, 1000, 3000)
        list.getChildAt(row).performClick()
        // Each call consumes one started intent, so the rows' starts do not mix.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(DealDetailScreen::class.java.name, started.component?.className)
        return started.getStringExtra("dealId")
    }
}
