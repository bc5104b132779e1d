/*
 * Checks that the mobile-pay menu item's visibility follows the pay-in-store and pay-at-pump
 * flags, and that selecting it starts the activity for the configured pay version. The v1
 * selection activity hosts a RoboMenu. An anonymous MobilePayMenuProvider overrides only
 * menuState, so inflating, the preference listener and item selection come from the interface
 * itself. The listener is registered before a flag changes, so that change can reach the item, and
 * it is unregistered at the end.
 */
package com.evrovia.allpointsrewards.view.mobilePay

import com.evrovia.allpointsrewards.core.config.MobilePayVersion
import com.evrovia.allpointsrewards.core.config.mobilePayVersion
import com.evrovia.allpointsrewards.core.config.setPayAtPumpEnabled
import com.evrovia.allpointsrewards.core.config.setPayInStoreEnabled
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.MobilePaySelectionActivity
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.MobilePayActivity
import com.evrovia.eaglerewards.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowLooper
import stubs.start.AppHost

@RunWith(RobolectricTestRunner::class)
class MobilePayMenuTest {

    /** The menu item follows the pay feature flags and opens v1's hub or v2's screen by the configured version. */
    @Test
    fun menuItemFollowsFlagsAndOpensTheConfiguredVersion() {
        val backend = AppHost.start()
        val host = Robolectric.buildActivity(MobilePaySelectionActivity::class.java).setup().get()
        AppHost.settle(backend) // the launch's config download is done before the flags are set
        setPayAtPumpEnabled(false)
        setPayInStoreEnabled(false)
        val provider = object : MobilePayMenuProvider { override val menuState = MobilePayMenuState(host) }
        val menu = RoboMenu(host)
        provider.inflateMenu(menu)
        provider.registerPreferenceListener()
        val item = menu.findItem(R.id.action_mobilePay)
        assertFalse(item.isVisible)

        setPayInStoreEnabled(true)
        // The main looper is idled before visibility is read, so any work the preference listener
        // posted there has run.
        ShadowLooper.idleMainLooper()
        assertTrue(item.isVisible)

        mobilePayVersion = MobilePayVersion.V2
        // The host's shadow records started activities instead of launching them;
        // nextStartedActivity takes the oldest record not yet read.
        assertTrue(provider.onMenuItemSelected(item))
        assertEquals(MobilePayActivity::class.java.name, shadowOf(host).nextStartedActivity.component?.className)

        mobilePayVersion = MobilePayVersion.V1
        // V2's start was already taken above, so this record is the one made under V1, which
        // reopens the selection hub itself.
        provider.onMenuItemSelected(item)
        assertEquals(MobilePaySelectionActivity::class.java.name, shadowOf(host).nextStartedActivity.component?.className)
        provider.unregisterPreferenceListener()
        backend.close()
    }
}
