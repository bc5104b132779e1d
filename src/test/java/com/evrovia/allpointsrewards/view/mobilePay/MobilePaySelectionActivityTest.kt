package com.evrovia.allpointsrewards.view.mobilePay

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import app.prefs.PrefsStore
import com.evrovia.allpointsrewards.core.config.setPayAtPumpEnabled
import com.evrovia.allpointsrewards.core.config.setPayInStoreEnabled
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.MobilePaySelectionActivity
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay.PayActivity
import com.evrovia.allpointsrewards.view.registrationScreen.LoginActivity
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterActivity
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
class MobilePaySelectionActivityTest {

    /** J32: the hub shows only the allowed choices; paying needs sign-in, so a signed-out user is sent to registration carrying the pay screen. */
    @Test
    fun payChoicesFollowFlagsAndNeedSignIn() {
        val backend = AppHost.start()
        setPayAtPumpEnabled(true)
        setPayInStoreEnabled(false)
        val hub = Robolectric.buildActivity(MobilePaySelectionActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, hub.findViewById<Button>(R.id.payAtPump).visibility)
        assertEquals(View.GONE, hub.findViewById<Button>(R.id.payInStore).visibility)

        hub.findViewById<Button>(R.id.payAtPump).performClick()
        val register = shadowOf(hub).nextStartedActivity
        assertEquals(RegisterActivity::class.java.name, register.component?.className)
        val next = register.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(PayActivity::class.java.name, next.component?.className)
        assertEquals(PayActivity.Companion.Location.PUMP, next.getSerializableExtra("extraLocation"))

        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.input_email).setText("ann@example.com")
        login.findViewById<EditText>(R.id.input_password).setText("Secret123")
        login.findViewById<Button>(R.id.sign_in_button).performClick()
        AppHost.settle(backend)
        assertTrue(PrefsStore.isSignedIn)
        hub.findViewById<Button>(R.id.payAtPump).performClick()
        assertEquals(PayActivity::class.java.name, shadowOf(hub).nextStartedActivity.component?.className)
        backend.close()
    }
}
