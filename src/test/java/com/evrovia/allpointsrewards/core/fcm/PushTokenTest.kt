/*
 * Marks the active network as having internet access and being validated so that
 * network-constrained work can run, then hands the FCM service a new token. It polls until the
 * stub backend receives the token and until PrefsStore records it as synced. The expected value is
 * the token FirebaseInstanceId reports for the sender id, not the string passed to onNewToken.
 */
package com.evrovia.allpointsrewards.core.fcm

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import app.prefs.PrefsStore
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.google.firebase.iid.FirebaseInstanceId
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.start.AppHost

@RunWith(RobolectricTestRunner::class)
class PushTokenTest {

    /** A new push token is sent to the backend (the work waits for a validated network) and stored as synced. */
    @Test
    fun newTokenIsSentToTheBackendAndStored() {
        val backend = AppHost.start()
        val app = AllPointRewardsApplication.instance
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        // The sending work waits for a validated network, so without these capabilities it would
        // not run.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)

        Robolectric.buildService(MyFcmListenerService::class.java).create().get().onNewToken("new")
        // One thirty-second deadline covers both waits below.
        val end = System.currentTimeMillis() + 30000
        while (backend.pushTokens.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100)
        }

        val token = FirebaseInstanceId.getInstance().getToken(app.getString(com.evrovia.eaglerewards.R.string.gcm_defaultSenderId), "FCM")
        assertEquals(token, backend.pushTokens.single().get("DeviceToken").asString)
        // Storing can finish after the request is seen, so this waits for it separately.
        while (PrefsStore.syncedPushNotificationToken == null && System.currentTimeMillis() < end) Thread.sleep(50)
        assertEquals(token, PrefsStore.syncedPushNotificationToken)
        backend.close()
    }
}
