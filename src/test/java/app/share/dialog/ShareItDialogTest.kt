package app.share.dialog

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.Parcelable
import android.widget.ListView
import com.evrovia.eaglerewards.R
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookActivity
import com.facebook.FacebookSdk
import com.facebook.internal.NativeProtocol
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.start.AppHost

@RunWith(RobolectricTestRunner::class)
class ShareItDialogTest {

    /** Sharing a deal by e-mail opens the chooser with its text and sends the acknowledgement. */
    @Test
    fun emailShareOpensTheChooserAndAcknowledges() {
        val backend = AppHost.start()
        // The Facebook SDK's background fetches are dropped, so nothing leaves this machine.
        FacebookSdk.setExecutor { }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setTheme(R.style.AppTheme)
        // The image URL is under backend.url, so the image request goes to the local stub.
        val dialog = ShareItDialog(activity, backend.url + "img.allpoints.example/deal.png", "Double points today",
            "Fuel deal", 0, CallbackManager.Factory.create(), "Deal", "101", null)
        dialog.show()
        shadowOf(Looper.getMainLooper()).idle()
        val list = dialog.findViewById<ListView>(R.id.listview)
        // Item 0 is the e-mail entry.
        shadowOf(list).performItemClick(0)
        // Waits for the acknowledgement request to reach the stub.
        AppHost.settle(backend)

        // single() fails unless exactly one acknowledgement was sent.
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

    /** Sharing a deal on Facebook logs in and shares in the SDK's FacebookActivity; a posted share sends the acknowledgement. */
    @Test
    fun facebookShareRunsInTheSdkActivityAndAcknowledges() {
        val backend = AppHost.start()
        // The SDK is marked started (its start fetches settings from Facebook's servers), logs no app
        // events and drops its background requests, so nothing leaves this machine.
        FacebookSdk.setApplicationId(RuntimeEnvironment.getApplication().getString(R.string.facebook_app_id))
        // These private field names belong to the SDK; if they are renamed, reflection throws
        // NoSuchFieldException here.
        FacebookSdk::class.java.getDeclaredField("applicationContext").apply { isAccessible = true }.set(null, RuntimeEnvironment.getApplication())
        FacebookSdk::class.java.getDeclaredField("sdkInitialized").apply { isAccessible = true }.set(null, true)
        FacebookSdk.setAutoLogAppEventsEnabled(false)
        FacebookSdk.setExecutor { }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setTheme(R.style.AppTheme)
        val callbacks = CallbackManager.Factory.create() // the deal screen hands its results to it
        val dialog = ShareItDialog(activity, backend.url + "img.allpoints.example/deal.png", "Double points today",
            "Fuel deal", 0, callbacks, "Deal", "101", null)
        dialog.show()
        shadowOf(Looper.getMainLooper()).idle()
        // Item 1 is the Facebook entry.
        shadowOf(dialog.findViewById<ListView>(R.id.listview)).performItemClick(1)

        // The login runs in FacebookActivity, which hands back the signed-in token as its result
        val login = shadowOf(activity).nextStartedActivityForResult
        assertEquals(FacebookActivity::class.java.name, login.intent.component?.className)
        // The result is built from the request the login sent, so the SDK accepts it as the answer
        // to that request.
        val request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request")!!.getParcelable<Parcelable>("request")!!
        val token = AccessToken("token-1", FacebookSdk.getApplicationId(), "user-1", listOf("public_profile"), null, null, null, null, null, null)
        // The result type FacebookActivity would return is built by reflection with a fake token.
        val loggedIn = Class.forName("com.facebook.login.LoginClient\$Result").getDeclaredMethod("createTokenResult", request.javaClass, AccessToken::class.java)
            .apply { isAccessible = true }.invoke(null, request, token) as Parcelable
        // The login's request code routes the result to the login callback, which then starts the
        // share.
        callbacks.onActivityResult(login.requestCode, Activity.RESULT_OK, Intent().putExtra("com.facebook.LoginFragment:Result", loggedIn))

        // Then the share dialog runs there too; a posted share comes back with its post id
        val share = shadowOf(activity).nextStartedActivityForResult
        assertEquals(FacebookActivity::class.java.name, share.intent.component?.className)
        callbacks.onActivityResult(share.requestCode, Activity.RESULT_OK,
            NativeProtocol.createProtocolResultIntent(share.intent, Bundle().apply { putString("post_id", "1_2") }, null))
        AppHost.settle(backend)

        val ack = backend.shares.single()
        // The backend value is spelled "FaceBook", and the test pins that spelling.
        assertEquals("FaceBook", ack.get("SocialMediaType").asString)
        assertEquals("101", ack.get("DealRewardPlaceId").asString)
        backend.close()
    }
}
