/*
 * Tracks a sign-out event and polls the stub backend's recorded requests until the Mixpanel post
 * containing it arrives, then checks that the event's properties went with it. The main looper is
 * idled between polls so the tracking worker can run.
 */
package com.evrovia.allpointsrewards.core.mixpanel

import android.os.Looper
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.start.AppHost
import java.net.URLDecoder
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class MixpanelEventTest {

    /** A tracked event goes through the worker to Mixpanel with its properties (sign-out flushes at once). */
    @Test
    fun signOutEventReachesMixpanelWithItsProperties() {
        val backend = AppHost.start()
        MixpanelEvent.SignOut.track(mapOf("Screen" to "Settings"))

        // Mixpanel posts data=<base64 of the JSON events>
        fun sent() = backend.received.filter { it.host == "api.mixpanel.com" }.map {
            // Strips the data= prefix, URL-decodes, cuts at the first & to drop any other form
            // fields, then Base64-decodes to the JSON text.
            String(Base64.getDecoder().decode(URLDecoder.decode(it.text.removePrefix("data="), "UTF-8").substringBefore('&')))
        }
        val end = System.currentTimeMillis() + 30000
        // Polls for up to 30 seconds; on a timeout the first call below throws.
        while (sent().none { "\"Sign Out\"" in it } && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100)
        }

        val event = sent().first { "\"Sign Out\"" in it }
        assertTrue(event, "\"Screen\":\"Settings\"" in event)
        backend.close()
    }
}
