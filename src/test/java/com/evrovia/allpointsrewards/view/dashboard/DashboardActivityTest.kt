/*
 * Launches the dashboard the way the launcher does and checks what it loads from the stub backend.
 * That covers the app-launch call, the widgets (shown and cached in Room), the featured deals, the
 * greeting for a signed-in user, and the update dialog for a blocked version. launch first checks
 * that the package's launch intent names DashboardActivity, so the launcher entry is tested along
 * with the screen.
 */
package com.evrovia.allpointsrewards.view.dashboard

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.model.dashboard.readDashboardList
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.AuthSession
import com.evrovia.allpointsrewards.view.launcher.DealDetailScreen
import com.evrovia.allpointsrewards.view.launcher.EmailCredential
import com.evrovia.allpointsrewards.view.launcher.LoginPassword
import com.evrovia.allpointsrewards.view.launcher.LoginSession
import com.evrovia.allpointsrewards.view.launcher.SecuredData
import app.prefs.PrefsStore
import com.evrovia.eaglerewards.R
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.Backend
import stubs.start.AppHost
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DashboardActivityTest {

    /**
     * Fails if the launch intent names another activity; the !! fails if the package has no launch
     * intent at all.
     */
    private fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(DashboardActivity::class.java.name, launch.component!!.className)
        return Robolectric.buildActivity(DashboardActivity::class.java, launch).setup().get()
    }

    /** The launcher starts the dashboard; its widgets come from the backend, are cached and shown; a tap opens the screen it names. */
    @Test
    fun showsTheBackendWidgetsAndOpensTheBillboardDeal() {
        val backend = AppHost.start()
        val activity = launch()
        AppHost.settle(backend)

        assertTrue(backend.received.any { it.path.endsWith("GetAppLaunch") })
        assertTrue(backend.received.any { it.path == "v2/widgets/dashboard" })
        val screen = AppHost.screen(activity)
        assertTrue(screen, screen.contains("Title: Home") && screen.contains("Hi") && screen.contains("Rewards | Deals | Places"))
        val cached = AllPointRewardsApplication.instance.volatileDatabase.dashboardWidgetsDao().readDashboardList().blockingGet()
        // All six widgets from the backend are in the Room cache.
        assertEquals(6, cached.size)
        // The carousel lists the featured deals near the device, stored for the next start.
        assertTrue(backend.received.any { it.path == "v2/deals" })
        // subscribeOn(Schedulers.io()) runs the Room query off the main thread, which Room
        // refuses.
        assertTrue(AllPointRewardsApplication.instance.volatileDatabase.featuredDealsDao().getAllFeaturedDeals().subscribeOn(Schedulers.io()).blockingGet().isNotEmpty())

        val billboard = activity.findViewById<RecyclerView>(R.id.recycler_view).findViewById<View>(R.id.billboard_image_view)
        (billboard.parent as View).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(DealDetailScreen::class.java.name, next.component!!.className)
        // 301 is the deal the billboard's deep link names in the backend data.
        assertEquals("301", next.getStringExtra("dealId"))
        backend.close()
    }

    /** Signed in, the salutation greets the user by the name the dashboard information gives, and the reward progress shows. */
    @Test
    fun greetsTheSignedInUser() {
        val backend = AppHost.start()
        // Saving the session before launch makes the dashboard start signed in as login 1001.
        SecuredData.save(SecuredData(LoginSession("1001"), AuthSession("c0a80001-0000-4000-8000-000000001001"),
            EmailCredential("ann@example.com"), LoginPassword("Secret123")))
        val activity = launch()
        AppHost.settle(backend)

        // The dashboard information request must carry the saved login id.
        assertTrue(backend.received.any { it.path.endsWith("GetDashBoardInformation") && it.field("LoginId") == "1001" })
        val screen = AppHost.screen(activity)
        assertTrue(screen, screen.contains("Hi, Ann"))
        // The first name from the answer is also stored in PrefsStore.
        assertEquals("Ann", PrefsStore.firstName)
        backend.close()
    }

    /** An app-launch answer that says quit shows the update dialog, whose button opens the store and closes the app. */
    @Test
    fun aBlockedVersionMustUpdate() {
        // The default backend is started and closed at once; a Backend built from edited data is
        // installed in its place below.
        AppHost.start().close()
        // Swaps the blocked-version list in the stub data; if the text to replace is not found
        // exactly, replace changes nothing and the dialog check below fails.
        val data = File("stubs/backend.json").readText().replace("\"blockedVersions\": [\"5.0.0\"]", "\"blockedVersions\": [\"6.14.0\"]")
        // The edited copy goes to a temp file, deleted when the JVM exits.
        val backend = Backend(File.createTempFile("backend", ".json").apply { writeText(data); deleteOnExit() }).install()
        val activity = launch()
        AppHost.settle(backend)

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The positive button starts an ACTION_VIEW intent and finishes the activity.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
        assertTrue(activity.isFinishing)
        backend.close()
    }
}
