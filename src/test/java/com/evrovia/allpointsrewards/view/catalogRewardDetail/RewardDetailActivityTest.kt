package com.evrovia.allpointsrewards.view.catalogRewardDetail

import android.widget.Button
import android.widget.EditText
import androidx.viewpager.widget.ViewPager
import app.prefs.PrefsStore
import com.evrovia.allpointsrewards.view.registrationScreen.LoginActivity
import com.evrovia.eaglerewards.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.backend.Backend
import stubs.start.AppHost

@RunWith(RobolectricTestRunner::class)
class RewardDetailActivityTest {

    /** J23: the catalog reward loads for the device's location and shows its items, each with its points. */
    @Test
    fun showsTheCatalogItems() {
        val backend = AppHost.start()
        signIn(backend)
        val activity = Robolectric.buildActivity(RewardDetailActivity::class.java, RewardDetailActivity.createIntent("501")).setup().get()
        AppHost.settle(backend)
        assertTrue(backend.received.any { it.method == "GET" && it.path.endsWith("rewards/501") })
        assertEquals(2, activity.findViewById<ViewPager>(R.id.catalog_pager).adapter?.count)
        val screen = AppHost.screen(activity)
        assertTrue(screen, screen.contains("Candy bar"))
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
