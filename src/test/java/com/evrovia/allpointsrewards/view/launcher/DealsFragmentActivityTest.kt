package com.evrovia.allpointsrewards.view.launcher

import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.prefs.PrefsStore
import com.evrovia.allpointsrewards.view.registrationScreen.LoginActivity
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
import stubs.backend.Backend
import stubs.start.AppHost

@RunWith(RobolectricTestRunner::class)
class DealsFragmentActivityTest {

    /** J12: the Deals screen asks for the deals near the device and lists the user's favorite deals; a tap opens the deal. */
    @Test
    fun listsDealsAndFavorites() {
        val backend = AppHost.start()
        signIn(backend)
        val favorite = Request.Builder().url("https://ws.dealhub.example/DealsService.svc/SetDealFavorite")
            .post(RequestBody.create(MediaType.parse("application/json"), """{"DealId":"301","IsFavorite":"true","LoginId":"1001"}""")).build()
        AllPointRewardsApplication.instance.httpClient.newCall(favorite).execute().close()

        val activity = Robolectric.buildActivity(DealsFragmentActivity::class.java, DealsFragmentActivity.createIntent()).setup().get()
        AppHost.settle(backend)
        assertTrue(backend.received.any { it.path.endsWith("GetDealsByCategory") })
        assertTrue(backend.received.any { it.path.endsWith("GetFavoriteDeals") })

        val lists = activity.supportFragmentManager.fragments.mapNotNull { it.view?.findViewById<RecyclerView>(R.id.recycler_view) }
        val favorites = lists.first { (it.adapter?.itemCount ?: 0) > 0 }
        assertEquals(1, favorites.adapter?.itemCount)
        favorites.measure(0, 0); favorites.layout(0, 0, 1000, 1000)
        favorites.getChildAt(0).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(DealDetailScreen::class.java.name, started.component?.className)
        assertEquals("301", started.getStringExtra("dealId"))
        backend.close()
    }

    private fun signIn(backend: Backend) {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.input_email).setText("ann@example.com")
        login.findViewById<EditText>(R.id.input_password).setText("Secret123")
        login.findViewById<Button>(R.id.sign_in_button).performClick()
        AppHost.settle(backend)
        assertTrue(PrefsStore.isSignedIn)
    }
}
