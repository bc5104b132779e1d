package app.share.dialog

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.ListView
import com.evrovia.eaglerewards.R
import com.facebook.CallbackManager
import com.facebook.FacebookSdk
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.start.AppHost

@RunWith(RobolectricTestRunner::class)
class ShareItDialogTest {

    /** J30: sharing a deal by e-mail opens the chooser with its text and sends the acknowledgement. */
    @Test
    fun emailShareOpensTheChooserAndAcknowledges() {
        val backend = AppHost.start()
        // The Facebook SDK's background fetches are dropped, so nothing leaves this machine.
        FacebookSdk.setExecutor { }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setTheme(R.style.AppTheme)
        val dialog = ShareItDialog(activity, backend.url + "img.allpoints.example/deal.png", "Double points today",
            "Fuel deal", 0, CallbackManager.Factory.create(), "Deal", "101", null)
        dialog.show()
        shadowOf(Looper.getMainLooper()).idle()
        val list = dialog.findViewById<ListView>(R.id.listview)
        shadowOf(list).performItemClick(0)
        AppHost.settle(backend)

        val ack = backend.shares.single()
        assertEquals("Email", ack.get("SocialMediaType").asString)
        assertEquals("Deal", ack.get("ShareFeatureType").asString)
        assertEquals("101", ack.get("DealRewardPlaceId").asString)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Check out this deal!", email.getStringExtra(Intent.EXTRA_SUBJECT))
        backend.close()
    }
}
