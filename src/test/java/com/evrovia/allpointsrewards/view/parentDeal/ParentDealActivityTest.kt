/*
 * Tests the shake-to-reveal child deal. A helper opens deal 303's detail screen, builds the
 * ParentDealActivity it starts, and feeds one fake accelerometer event. At the store's coordinates
 * the game starts DealDetailScreen with isChildGameDeal set, and that screen then requests
 * GetChildDealDetails for deal 303. Away from the store, only the not-claimable message shows and
 * no activity starts. Each test starts its own backend and closes it at the end.
 */
package com.evrovia.allpointsrewards.view.parentDeal

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import com.evrovia.allpointsrewards.view.launcher.DealDetailScreen
import com.evrovia.eaglerewards.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import stubs.backend.Backend
import stubs.start.AppHost

@RunWith(RobolectricTestRunner::class)
class ParentDealActivityTest {

    /** At the deal's store, a shake of the device reveals the hidden child deal and opens it. */
    @Test
    fun shakeAtTheStoreRevealsTheChildDeal() {
        val backend = AppHost.start(33.7801, -84.3889) // at All Points Midtown, the shake deal's store
        val activity = shakeDeal(backend)
        val child = shadowOf(activity).nextStartedActivity
        assertEquals(DealDetailScreen::class.java.name, child.component?.className)
        assertTrue(child.getBooleanExtra("isChildGameDeal", false))

        val detail = Robolectric.buildActivity(DealDetailScreen::class.java, child).setup().get()
        AppHost.settle(backend)
        // The child detail request is matched both by its path suffix and by the DealId in its
        // JSON body.
        assertTrue(backend.received.any { it.path.endsWith("GetChildDealDetails") && it.obj.get("DealId").asString == "303" })
        val screen = AppHost.screen(detail)
        assertTrue(screen, screen.contains("You won a free donut"))
        backend.close()
    }

    /** Away from the store, the shake only asks "at the store?". */
    @Test
    fun shakeAwayFromTheStoreAsksForIt() {
        val backend = AppHost.start()
        val activity = shakeDeal(backend)
        val screen = AppHost.screen(activity)
        assertTrue(screen, screen.contains(activity.getString(R.string.not_claimable_message)))
        // A null here means the shake recorded no activity start at all.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        backend.close()
    }

    /** Opens the shake deal (its detail screen hands over to the game screen) and shakes the device. */
    private fun shakeDeal(backend: Backend): ParentDealActivity {
        // The fake accelerometer is added before any activity is built, so a sensor of that type
        // already exists when the game screen looks for one.
        val sensors = RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        shadowOf(sensors).addSensor(accelerometer)
        val detail = Robolectric.buildActivity(DealDetailScreen::class.java, DealDetailScreen.createIntent("303")).setup().get()
        AppHost.settle(backend)
        // A shake deal's detail screen hands over by starting the game screen; the test builds
        // that activity from the recorded intent.
        val game = shadowOf(detail).nextStartedActivity
        assertEquals(ParentDealActivity::class.java.name, game.component?.className)

        val activity = Robolectric.buildActivity(ParentDealActivity::class.java, game).setup().get()
        AppHost.settle(backend)
        // One reading with x at 30 and z at 9.8, so x stands well above the pull of gravity alone
        // on z.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(30f, 5f, 9.8f)).build())
        // The real-time wait gives any work the shake started on other threads time to finish;
        // idling then runs whatever that work posted to the main looper.
        Thread.sleep(2000)
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }
}
