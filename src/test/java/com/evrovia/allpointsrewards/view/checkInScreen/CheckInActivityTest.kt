package com.evrovia.allpointsrewards.view.checkInScreen

import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.prefs.PrefsStore
import com.evrovia.allpointsrewards.view.registrationScreen.LoginActivity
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

    /** J19: nearby places list; a tap checks the store radius, posts the check-in and shows its answer. */
    @Test
    fun checksInAtTheNearestPlace() {
        val backend = AppHost.start()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.input_email).setText("ann@example.com")
        login.findViewById<EditText>(R.id.input_password).setText("Secret123")
        login.findViewById<Button>(R.id.sign_in_button).performClick()
        AppHost.settle(backend)
        assertTrue(PrefsStore.isSignedIn)

        val activity = Robolectric.buildActivity(CheckInActivity::class.java, CheckInActivity.createIntent()).setup().get()
        AppHost.settle(backend)
        assertTrue(backend.received.any { it.path.endsWith("PlacesNearBy") })
        val places = activity.findViewById<RecyclerView>(R.id.places)
        assertTrue(AppHost.screen(activity), AppHost.screen(activity).contains("All Points Downtown"))

        places.getChildAt(1).findViewById<android.view.View>(R.id.place).performClick()
        AppHost.settle(backend)
        assertTrue(backend.received.any { it.path.endsWith("IsDeviceWithinStoreRadius") && it.obj.get("EntityID").asString == "201" })
        assertEquals(listOf("201"), backend.checkIns.map { it.get("placeId").asString })
        val screen = AppHost.screen(activity)
        assertTrue(screen, screen.contains("You checked in at All Points Downtown"))
        backend.close()
    }
}
