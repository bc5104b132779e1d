package com.evrovia.allpointsrewards.view.registrationScreen

import android.widget.Button
import android.widget.EditText
import app.prefs.PrefsStore
import com.evrovia.eaglerewards.R
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.start.AppHost
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    /** An empty password and a wrong one each get their message; the right one signs in with Basic auth. */
    @Test
    fun refusesEmptyAndWrongPasswordsThenSignsIn() {
        val backend = AppHost.start()
        val controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
        var login = controller.get()
        login.findViewById<EditText>(R.id.input_email).setText("ann@example.com")
        login.findViewById<Button>(R.id.sign_in_button).performClick()
        AppHost.settle(backend)
        assertEquals(login.getString(R.string.error_empty_password), login.findViewById<TextInputLayout>(R.id.input_layout_password).error)
        assertTrue(backend.received.none { it.path == "consumers" })

        login.findViewById<EditText>(R.id.input_password).setText("wrong")
        login.findViewById<Button>(R.id.sign_in_button).performClick()
        AppHost.settle(backend)
        val screen = AppHost.screen(login)
        assertTrue(screen, screen.contains(login.getString(R.string.invalid_user)))
        assertFalse(PrefsStore.isSignedIn)

        // Turned while that message shows, the screen is built anew, and a second wrong password is told too.
        login = controller.recreate().get()
        login.findViewById<EditText>(R.id.input_email).setText("ann@example.com")
        login.findViewById<EditText>(R.id.input_password).setText("wrong")
        login.findViewById<Button>(R.id.sign_in_button).performClick()
        AppHost.settle(backend)
        assertTrue(AppHost.screen(login), AppHost.screen(login).contains(login.getString(R.string.invalid_user)))

        login.findViewById<EditText>(R.id.input_password).setText("Secret123")
        login.findViewById<Button>(R.id.sign_in_button).performClick()
        AppHost.settle(backend)
        val basic = "Basic " + Base64.getEncoder().encodeToString("ann@example.com:Secret123".toByteArray())
        // Signed in, the app's workers read the consumer too (by login id); the log-in is the Basic call.
        assertTrue(backend.received.any { it.path == "consumers" && it.headers["authorization"] == basic })
        assertTrue(PrefsStore.isSignedIn)
        assertEquals(LoginResult.LoggedIn.ordinal, shadowOf(login).resultCode)
        assertTrue(login.isFinishing)
        backend.close()
    }
}
