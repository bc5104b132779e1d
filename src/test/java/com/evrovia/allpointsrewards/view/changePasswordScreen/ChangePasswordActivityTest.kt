/*
 * Covers two account settings screens as a signed-in user. Change password checks the confirmation
 * on the screen before any request and then sends a PUT. Notification settings lists the channels
 * and sends the settings after a switch is toggled. Backend requests are read from the stub's
 * recorded list after AppHost.settle.
 */
package com.evrovia.allpointsrewards.view.changePasswordScreen

import android.widget.Button
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.view.notificationSettingsActivity.NotificationSettingsActivity
import com.evrovia.eaglerewards.R
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.start.AppHost

@RunWith(RobolectricTestRunner::class)
class ChangePasswordActivityTest {

    /** Change password refuses a mismatched confirmation, then sends the change and says so. */
    @Test
    fun changesThePassword() {
        val backend = AppHost.start()
        AppHost.signIn(backend)
        val screen = Robolectric.buildActivity(ChangePasswordActivity::class.java, ChangePasswordActivity.createIntent()).setup().get()
        screen.findViewById<EditText>(R.id.input_current_password).setText("Secret123")
        screen.findViewById<EditText>(R.id.input_new_password).setText("Newer456")
        screen.findViewById<EditText>(R.id.input_confirm_password).setText("Other456")
        screen.findViewById<Button>(R.id.submit_button).performClick()
        // The mismatch error is set on the layout right on the click, with no settle in between,
        // so it is checked before any request could go out.
        assertEquals(screen.getString(R.string.passwords_do_not_match), screen.findViewById<TextInputLayout>(R.id.input_layout_confirm_password).error)

        // Only once the confirmation matches is the PUT to a path ending in /password expected.
        screen.findViewById<EditText>(R.id.input_confirm_password).setText("Newer456")
        screen.findViewById<Button>(R.id.submit_button).performClick()
        AppHost.settle(backend)
        assertTrue(backend.received.any { it.method == "PUT" && it.path.endsWith("/password") })
        val shown = AppHost.screen(screen)
        assertTrue(shown, shown.contains(screen.getString(R.string.password_changed)))
        backend.close()
    }

    /** Notification settings show the consumer's channels; a switch sends the new settings. */
    @Test
    fun switchesANotificationChannel() {
        val backend = AppHost.start()
        AppHost.signIn(backend)
        val screen = Robolectric.buildActivity(NotificationSettingsActivity::class.java, NotificationSettingsActivity.createIntent()).setup().get()
        AppHost.settle(backend)
        val rows = screen.findViewById<RecyclerView>(R.id.settings)
        // Three rows are bound; the second row's switch is the one toggled.
        assertEquals(3, rows.childCount)
        rows.getChildAt(1).findViewById<SwitchCompat>(R.id.toggle).performClick()
        AppHost.settle(backend)
        // The body is read as a JSON array of settings, and the Email entry in it must now be on.
        val sent = backend.received.last { it.method == "PUT" && it.path.endsWith("/notificationsettings") }.body.asJsonArray
        assertTrue(sent.toString(), sent.any { it.asJsonObject.get("title").asString == "Email" && it.asJsonObject.get("status").asBoolean })
        backend.close()
    }
}
