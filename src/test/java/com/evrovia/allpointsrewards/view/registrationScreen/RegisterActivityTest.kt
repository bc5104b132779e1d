/*
 * Checks the sign-in gate. An intent built with createIntentWithNext targets RegisterActivity. Its
 * login button starts LoginActivity for a result. A LoggedIn result makes the gate start the
 * intent it carried, set Registered as its own result and finish.
 */
package com.evrovia.allpointsrewards.view.registrationScreen

import android.content.Intent
import android.widget.Button
import com.evrovia.allpointsrewards.view.settingsScreen.SettingsActivity
import com.evrovia.eaglerewards.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.start.AppHost

@RunWith(RobolectricTestRunner::class)
class RegisterActivityTest {

    /** Signed out, the gate shows; after a log-in the intent it was given opens. */
    @Test
    fun logInThenOpensTheNextIntent() {
        val backend = AppHost.start()
        val next = SettingsActivity.createIntent()
        val gate = RegisterActivity.createIntentWithNext(next)
        assertEquals(RegisterActivity::class.java.name, gate.component?.className)

        val register = Robolectric.buildActivity(RegisterActivity::class.java, gate).setup().get()
        register.findViewById<Button>(R.id.login_button).performClick()
        // The start is read as one made for a result, since the gate waits on LoginActivity's
        // outcome.
        val loginRequest = shadowOf(register).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, loginRequest.intent.component?.className)

        // receiveResult delivers the outcome as if LoginActivity had returned, with the LoggedIn
        // ordinal as the result code.
        shadowOf(register).receiveResult(loginRequest.intent, LoginResult.LoggedIn.ordinal, null)
        assertEquals(SettingsActivity::class.java.name, shadowOf(register).nextStartedActivity.component?.className)
        assertEquals(RegisterResult.Registered.ordinal, shadowOf(register).resultCode)
        assertTrue(register.isFinishing)
        backend.close()
    }
}
