package com.evrovia.allpointsrewards.view.settingsScreen

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.prefs.PrefsStore
import com.evrovia.allpointsrewards.view.dashboard.DashboardActivity
import com.evrovia.allpointsrewards.view.isMetricSelected
import com.evrovia.eaglerewards.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.facebook.FacebookSdk
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.start.AppHost

// A tall screen, so every settings row is laid out.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class SettingsActivityTest {

    /** Signed out, the rows offer sign-up; the distance unit switches from miles to km. */
    @Test
    fun signedOutRowsAndUnitSwitch() {
        val backend = AppHost.start()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, SettingsActivity.createIntent()).setup().get()
        AppHost.settle(backend)
        val screen = AppHost.screen(settings)
        assertTrue(screen, screen.contains(settings.getString(R.string.sign_up_or_log_in)))
        assertFalse(screen, screen.contains(settings.getString(R.string.log_out)))

        // The row is found by its visible text.
        clickRow(settings, settings.getString(R.string.distance_unit))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        AppHost.settle(backend)
        val shown = AppHost.screen(settings)
        assertTrue(shown, shown.contains(settings.getString(R.string.kilometers)))
        // Item 1 is chosen, and the check below expects metric afterwards.
        dialog.listView.performItemClick(null, 1, 1)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.settle(backend)
        assertTrue(settings.isMetricSelected())
        backend.close()
    }

    /** Signed in, log out asks first, then clears the session and opens the dashboard. */
    @Test
    fun logOutClearsTheSession() {
        val backend = AppHost.start()
        // This must come before sign-in and before the settings screen is built.
        markFacebookSdkInitialized()
        AppHost.signIn(backend)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, SettingsActivity.createIntent()).setup().get()
        AppHost.settle(backend)
        // The row reads the log_out_as text, a space, then the signed-in e-mail.
        clickRow(settings, "${settings.getString(R.string.log_out_as)} ann@example.com")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(AppHost.screen(settings).contains(settings.getString(R.string.are_you_sure_you_want_to_log_out)))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.settle(backend)
        assertFalse(PrefsStore.isSignedIn)
        assertEquals(DashboardActivity::class.java.name, shadowOf(settings).nextStartedActivity.component?.className)
        backend.close()
    }

    // Sign-out logs out of Facebook through its SDK, which its init provider sets up on a device.
    // Here the SDK is only marked set up: its start-up work fetches settings from Facebook's
    // servers, and no run reaches a host but 127.0.0.1.
    private fun markFacebookSdkInitialized() {
        FacebookSdk.setApplicationId("0")
        // These are private static fields set by reflection. If either is renamed,
        // getDeclaredField throws NoSuchFieldException.
        FacebookSdk::class.java.getDeclaredField("applicationContext").apply { isAccessible = true }.set(null, RuntimeEnvironment.getApplication())
        FacebookSdk::class.java.getDeclaredField("sdkInitialized").apply { isAccessible = true }.set(null, true)
    }


    /**
     * Only rows already laid out are children, hence the tall screen. With no matching row, first
     * throws NoSuchElementException.
     */
    private fun clickRow(activity: Activity, text: String) {
        val list = activity.findViewById<RecyclerView>(R.id.settings)
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { row -> texts(row).any { it == text } }
        row.performClick()
    }

    /**
     * Collects the view's own text, then every descendant's, depth first.
     */
    private fun texts(v: View): List<String> =
        (if (v is TextView) listOf(v.text.toString()) else emptyList()) +
            ((v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } } ?: emptyList())
}
