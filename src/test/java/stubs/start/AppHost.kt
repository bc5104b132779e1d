// The app's host under Robolectric, for the start (AppStart) and the tests: the backend stand-in on
// 127.0.0.1 with the setting pointed at it, the device's location and permissions, WorkManager, the Play
// services font provider, and a plain-text reading of what a screen shows.
package stubs.start

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.prefs.PrefsStore
import com.bumptech.glide.Glide
import com.evrovia.allpointsrewards.view.registrationScreen.LoginActivity
import com.evrovia.eaglerewards.R
import com.mixpanel.android.mpmetrics.MPConfig
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.backend.Backend
import stubs.playservices.PlayServicesFonts

object AppHost {

    /** Starts a backend stand-in, points the app at it, and gives the device a location (the first seeded place by default). */
    fun start(latitude: Double = 33.7551, longitude: Double = -84.3881): Backend {
        val backend = Backend().install()
        val app = RuntimeEnvironment.getApplication()
        // A device has an ANDROID_ID; Robolectric's is unset.
        android.provider.Settings.Secure.putString(app.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "robolectric0001")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // what a device grants at install
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
        moveTo(latitude, longitude)
        // A connected, validated network, so the work that waits for one (config, places sync, token) runs
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // Mixpanel (the real library) posts to the stand-in too, so no run reaches another host
        MPConfig.getInstance(app).apply {
            val mixpanel = backend.url + "api.mixpanel.com/"
            setEventsEndpoint(mixpanel + "track/"); setPeopleEndpoint(mixpanel + "engage/"); setGroupsEndpoint(mixpanel + "groups/"); setDecideEndpoint(mixpanel + "decide")
        }
        // A WorkManager for this test's application (the previous test's one is bound to its own); work
        // runs at once only in the default process, whose name Robolectric leaves unset.
        val config = Configuration.Builder().setDefaultProcessName(app.packageName).build()
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, config, WorkManagerTaskExecutor(config.taskExecutor)))
        // The Play services font provider, for the fonts the app downloads
        PlayServicesFonts.install()
        // Glide is built anew for this test's application, so its images come from this test's backend
        Glide.tearDown()
        return backend
    }

    /** Puts the device at a place: Robolectric's LocationManager holds it, the Play services stand-in answers from it. */
    fun moveTo(latitude: Double, longitude: Double) {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude; this.longitude = longitude; accuracy = 10f; time = System.currentTimeMillis()
        })
    }

    /** Signs a seeded consumer (the first one unless named) in through the app's login screen, as a user does. */
    fun signIn(backend: Backend, email: String = "ann@example.com", password: String = "Secret123") {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.input_email).setText(email)
        login.findViewById<EditText>(R.id.input_password).setText(password)
        login.findViewById<Button>(R.id.sign_in_button).performClick()
        settle(backend)
        check(PrefsStore.isSignedIn) { "the sign-in failed" }
    }

    /** Runs the main looper until the backend has had no new request for [quietMs] (at most [timeoutMs]). */
    fun settle(backend: Backend, quietMs: Long = 2500, timeoutMs: Long = 20000) {
        val end = System.currentTimeMillis() + timeoutMs
        var count = -1
        var since = System.currentTimeMillis()
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (backend.received.size != count) { count = backend.received.size; since = System.currentTimeMillis() }
            else if (System.currentTimeMillis() - since > quietMs) break
            Thread.sleep(50)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** What the screen shows: title, texts, list rows, and a dialog on top of it. */
    fun screen(activity: Activity): String {
        val out = StringBuilder()
        val toolbar = views(activity.window.decorView).filterIsInstance<Toolbar>().firstOrNull()
        out.append("Title: ").append(toolbar?.title ?: activity.title).append('\n')
        read(activity.window.decorView, out)
        ShadowDialog.getLatestDialog()?.takeIf { d -> d.isShowing && generateSequence(d.context) { (it as? ContextWrapper)?.baseContext }.any { it === activity } }
            ?.window?.decorView?.let { out.append("Dialog:\n"); read(it, out, "  ") }
        return out.toString()
    }

    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun texts(v: View) = views(v).filter { it.isShown }.filterIsInstance<TextView>().map { it.text.toString().trim() }.filter { it.isNotEmpty() }

    private fun read(v: View, out: StringBuilder, indent: String = "") {
        if (!v.isShown) return
        when {
            v is RecyclerView || v is AbsListView -> {
                val rows = (0 until (v as ViewGroup).childCount).map { texts(v.getChildAt(it)).joinToString(" | ").ifEmpty { "[image]" } }
                out.append(indent).append("List (").append(rows.size).append(" rows shown):\n")
                rows.forEach { out.append(indent).append("  - ").append(it).append('\n') }
            }
            v is Toolbar -> Unit
            v is TextView -> v.text.toString().trim().takeIf { it.isNotEmpty() }?.let { out.append(indent).append(it).append('\n') }
            v is ViewGroup -> (0 until v.childCount).forEach { read(v.getChildAt(it), out, indent) }
        }
    }
}
