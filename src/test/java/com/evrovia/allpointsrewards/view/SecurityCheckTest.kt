/*
 * Sets an emulator build fingerprint and checks that checkEmulator reports it as Left and that
 * RootStatusProvider returns null. It then runs onStartSecurityCheck on a plain activity and idles
 * the looper for two seconds, showing that in this build no dialog appears and the activity is not
 * finished.
 */
package com.evrovia.allpointsrewards.view

import android.app.Activity
import android.os.Looper
import app.either.Either
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SecurityCheckTest {

    /** An emulator is recognised, but the blocking check runs in release builds only (this build is debug). */
    @Test
    fun emulatorIsRecognisedButOnlyReleaseBuildsBlock() {
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1.201013.001/6903271:userdebug/dev-keys")
        assertTrue(checkEmulator() is Either.Left)
        assertNull(RootStatusProvider())

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.onStartSecurityCheck()
        val end = System.currentTimeMillis() + 2000
        // Idles for a fixed two seconds rather than until a condition, giving any delayed check
        // time to post a dialog before its absence is asserted.
        while (System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        assertNull(ShadowDialog.getLatestDialog())
        assertTrue(!activity.isFinishing)
    }
}
