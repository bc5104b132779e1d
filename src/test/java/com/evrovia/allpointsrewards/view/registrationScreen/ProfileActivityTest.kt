/*
 * Checks the sign-up form. An invalid mobile number and a missing birthday are each reported on
 * their own field, and no consumers request goes out. Once both are corrected, the form posts a
 * consumer with the formatted phone, the birthday and the country. The user is then signed in, and
 * the activity result is SignedUp.
 */
package com.evrovia.allpointsrewards.view.registrationScreen

import android.widget.Button
import android.widget.EditText
import app.prefs.PrefsStore
import com.evrovia.eaglerewards.R
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.start.AppHost
import java.util.GregorianCalendar

@RunWith(RobolectricTestRunner::class)
class ProfileActivityTest {

    /** The form checks phone and birthday, then creates the consumer with phone, birthday and country. */
    @Test
    fun checksTheFormThenCreatesTheConsumer() {
        val backend = AppHost.start()
        val profile = Robolectric.buildActivity(ProfileActivity::class.java, ProfileActivity.launcher.createIntent()).setup().get()
        profile.findViewById<EditText>(R.id.input_email).setText("cy@example.com")
        profile.findViewById<EditText>(R.id.input_password).setText("Secret99")
        profile.findViewById<EditText>(R.id.input_first_name).setText("Cy")
        profile.findViewById<EditText>(R.id.input_last_name).setText("Ng")
        profile.findViewById<EditText>(R.id.input_mobile).setText("12")
        profile.findViewById<Button>(R.id.submit_button).performClick()
        // Both errors are read right after the click, with no settle, so the checks are made on
        // the main thread before any request could run.
        assertEquals(profile.getString(R.string.error_invalid_mobile), profile.findViewById<TextInputLayout>(R.id.input_layout_mobile).error)
        assertEquals(profile.getString(R.string.error_select_birthday), profile.findViewById<TextInputLayout>(R.id.input_layout_birthday).error)
        assertTrue(backend.received.none { it.path == "consumers" })

        profile.findViewById<EditText>(R.id.input_mobile).setText("4045550199")
        // GregorianCalendar counts months from zero, so month 5 is June and the date is expected
        // back as 1991-06-07.
        profile.onDateSelected(GregorianCalendar(1991, 5, 7))
        profile.findViewById<Button>(R.id.submit_button).performClick()
        AppHost.settle(backend)
        // last picks the newest POST to consumers, so other requests on that path are ignored.
        val sent = backend.received.last { it.method == "POST" && it.path == "consumers" }.obj
        // The ten digits typed are sent with a +1 prefix, alongside the United States country
        // below.
        assertEquals("+14045550199", sent.get("internationalCellNumber").asString)
        assertEquals("1991-06-07", sent.get("birthDate").asString)
        assertEquals("United States", sent.get("country").asString)
        assertTrue(PrefsStore.isSignedIn)
        assertEquals(SignUpResult.SignedUp.ordinal, shadowOf(profile).resultCode)
        backend.close()
    }
}
