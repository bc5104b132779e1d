/*
 * Runs SplashActivity against the stub backend and checks the config round trip. The splash should
 * send one v2/configs request with the retailer id and app version, apply the package-level config
 * values from the response, and then start the intent it was created with. In the offline case no
 * request is made while there is no active network, and pressing Retry after the network returns
 * follows the same path.
 */
package com.evrovia.allpointsrewards.core.config

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import androidx.appcompat.app.AlertDialog
import app.prefs.PrefsStore
import com.evrovia.allpointsrewards.view.SplashActivity
import com.evrovia.allpointsrewards.view.launcher.DealsScreen
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.evrovia.eaglerewards.R
import stubs.start.AppHost

@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {

    /** The splash downloads the config, which sets flags, pay options and restrictions, then opens the next screen. */
    @Test
    fun splashAppliesTheConfigThenOpensTheNextScreen() {
        val backend = AppHost.start()
        // The splash is given this intent and is expected to start it once the config has been
        // applied.
        val next = Intent(AllPointRewardsApplication.instance, DealsScreen::class.java)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, SplashActivity.createIntent(next)).setup().get()
        // Lets the request and its response complete before anything is read.
        AppHost.settle(backend)

        // single fails if the config was requested zero times or more than once.
        val call = backend.received.single { it.path == "v2/configs" }
        assertEquals("1", call.query["retailerId"])
        assertEquals("6.14.0", call.query["version"])
        // These are top-level values of this package, which is why they need no import.
        assertTrue(isGeofenceEnabled)
        assertTrue(isPayAtPumpEnabled && isPayInStoreEnabled)
        assertEquals("Mobile Pay", featureTitle)
        assertEquals(MobilePayVersion.V2, mobilePayVersion)
        assertTrue(isTobaccoRestricted)
        assertFalse(isAlcoholRestricted)
        assertEquals("https://content.allpoints.example/terms", termsAndConditionsUrl)
        assertEquals(6140099, PrefsStore.lastConfigSyncVersionCode)
        assertEquals(DealsScreen::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        backend.close()
    }

    /** Offline, the splash shows its retry dialog; Retry once online downloads the config and moves on. */
    @Test
    fun offlineSplashWaitsForRetry() {
        val backend = AppHost.start()
        val app = AllPointRewardsApplication.instance
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Kept so the same network can be restored before Retry is pressed.
        val network = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val next = Intent(app, DealsScreen::class.java)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, SplashActivity.createIntent(next)).setup().get()
        AppHost.settle(backend)
        // The latest dialog is the retry prompt; its positive button is clicked below.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(AppHost.screen(splash), AppHost.screen(splash).contains(app.getString(R.string.no_network_connection_message)))
        assertTrue(backend.received.none { it.path == "v2/configs" })

        // The network is restored before the click, so the retry finds a connection.
        shadowOf(connectivity).setActiveNetworkInfo(network)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppHost.settle(backend)
        assertTrue(backend.received.any { it.path == "v2/configs" })
        assertEquals(DealsScreen::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        backend.close()
    }
}
