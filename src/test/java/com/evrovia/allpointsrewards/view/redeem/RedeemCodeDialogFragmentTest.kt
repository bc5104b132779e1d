/*
 * Checks the redeem-code dialog shown over the deals screen for a signed-in user. Its redeem
 * button stays disabled while the code field is empty. Clicking it with a typed code sends the
 * code to the codes/v1/redeem path as the codeValue query parameter, and the code-redeemed message
 * then appears on screen.
 */
package com.evrovia.allpointsrewards.view.redeem

import android.widget.Button
import android.widget.EditText
import com.evrovia.allpointsrewards.view.launcher.DealsFragmentActivity
import com.evrovia.eaglerewards.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubs.start.AppHost

@RunWith(RobolectricTestRunner::class)
class RedeemCodeDialogFragmentTest {

    /** An empty code cannot be sent; a typed code is redeemed by the backend and the answer shown. */
    @Test
    fun redeemsACode() {
        val backend = AppHost.start()
        AppHost.signIn(backend)
        val activity = Robolectric.buildActivity(DealsFragmentActivity::class.java).setup().get()
        RedeemCodeDialogFragment().show(activity.supportFragmentManager, "codeDialog")
        AppHost.settle(backend)
        val dialog = ShadowDialog.getLatestDialog()
        val redeem = dialog.findViewById<Button>(R.id.redeem)
        assertFalse(redeem.isEnabled)

        dialog.findViewById<EditText>(R.id.input_code).setText("WELCOME5")
        // No settle runs between setting the text and this check, so the button is enabled as the
        // text changes.
        assertTrue(redeem.isEnabled)
        redeem.performClick()
        AppHost.settle(backend)
        assertTrue(backend.received.any { it.path.contains("codes/v1/redeem/") && it.query["codeValue"] == "WELCOME5" })
        val screen = AppHost.screen(activity)
        assertTrue(screen, screen.contains(activity.getString(R.string.code_redeemed_with_exclamation)))
        backend.close()
    }
}
