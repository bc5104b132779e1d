/*
 * Checks that ForgotPasswordActivity, opened with an e-mail in its intent, fills the e-mail field
 * with it. Pressing the button sends a password-recovery request for that address, and the
 * confirmation naming the address is then shown.
 */
package com.evrovia.allpointsrewards.view.registrationScreen

import android.widget.Button
import android.widget.EditText
import com.evrovia.eaglerewards.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.start.AppHost

@RunWith(RobolectricTestRunner::class)
class ForgotPasswordActivityTest {

    /** The recover-password request goes out with the e-mail given, and its answer is shown. */
    @Test
    fun sendsTheRequestAndShowsTheAnswer() {
        val backend = AppHost.start()
        val activity = Robolectric.buildActivity(ForgotPasswordActivity::class.java, ForgotPasswordActivity.createIntent("ann@example.com")).setup().get()
        assertEquals("ann@example.com", activity.findViewById<EditText>(R.id.input_email).text.toString())
        activity.findViewById<Button>(R.id.forgotPasswordButton).performClick()
        AppHost.settle(backend)
        // Comparing with a one-element list also shows that exactly one recovery went out.
        assertEquals(listOf("ann@example.com"), backend.passwordRecoveries)
        val screen = AppHost.screen(activity)
        assertTrue(screen, screen.contains("We sent instructions to reset your password to ann@example.com"))
        backend.close()
    }
}
