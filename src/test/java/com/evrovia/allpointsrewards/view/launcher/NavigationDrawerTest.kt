/*
 * Exercises the dashboard's navigation drawer in three states against the AppHost stub backend:
 * signed out, after sidebar links are saved, and after a session and user name are stored. For
 * each state the test builds a fresh DashboardActivity after saving that state, and it asserts on
 * the new instance. Menu items are triggered with performIdentifierAction, and the screen each one
 * opens is read from the next started activity.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.widget.TextView
import app.prefs.PrefsStore
import com.evrovia.allpointsrewards.core.config.SidebarLink
import com.evrovia.allpointsrewards.core.config.SidebarLinkList
import com.evrovia.allpointsrewards.core.config.saveSidebarLinks
import com.evrovia.allpointsrewards.view.dashboard.DashboardActivity
import com.evrovia.allpointsrewards.view.webViewActivity.WebViewActivity
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterActivity
import com.evrovia.allpointsrewards.view.settingsScreen.SettingsActivity
import com.evrovia.eaglerewards.R
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.start.AppHost

@RunWith(RobolectricTestRunner::class)
class NavigationDrawerTest {

    /** Each drawer entry opens its screen, flags hide entries, and the header shows the user's name. */
    @Test
    fun drawerEntriesOpenTheirScreens() {
        val backend = AppHost.start()
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        AppHost.settle(backend)
        val navView = dashboard.findViewById<NavigationView>(R.id.nav_view)
        // No session has been saved yet, so the header shows the signed-out prompt.
        assertEquals("Sign up or log in", navView.getHeaderView(0).findViewById<TextView>(R.id.navUsername).text.toString())

        // Only the map keys are used. The expected class names are asserted below as an ordered
        // list, which relies on mapOf keeping insertion order.
        val opened = mapOf(
            R.id.nav_deals to DealsFragmentActivity::class.java,
            R.id.nav_places to PlacesFragmentActivity::class.java,
            R.id.nav_settings to SettingsActivity::class.java,
            R.id.nav_rewards to RegisterActivity::class.java // signed out: the sign-in gate comes first
        ).map { (item, _) ->
            navView.menu.performIdentifierAction(item, 0)
            // Each action must start one activity. Reading nextStartedActivity consumes it, so a
            // later entry never sees an earlier entry's intent.
            shadowOf(dashboard).nextStartedActivity.component!!.className
        }
        assertEquals(listOf(DealsFragmentActivity::class.java.name, PlacesFragmentActivity::class.java.name,
            SettingsActivity::class.java.name, RegisterActivity::class.java.name), opened)

        // A link from the config fills the first link slot and opens in the web view.
        saveSidebarLinks(SidebarLinkList(listOf(SidebarLink("Careers", "web", "internal", "https://www.allpoints.example/careers"))))
        // The links are saved before this dashboard is built, so its drawer reads them.
        val withLinks = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        AppHost.settle(backend)
        val link = withLinks.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_url_0)
        assertEquals("Careers", link.title.toString())
        // With one saved link, the second link slot stays hidden.
        assertFalse(withLinks.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_url_1).isVisible)
        withLinks.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_url_0, 0)
        assertEquals(WebViewActivity::class.java.name, shadowOf(withLinks).nextStartedActivity.component!!.className)

        // Signed in, the header shows the name the log-in stored.
        SecuredData.save(SecuredData(LoginSession("1001"), AuthSession("c0a80001-0000-4000-8000-000000001001"),
            EmailCredential("ann@example.com"), LoginPassword("Secret123")))
        // The first dashboard serves only as the context for this write; the name is read by the
        // dashboard built next.
        PrefsStore.saveUserString(dashboard, "Ann", "login_user_name")
        val signedIn = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        AppHost.settle(backend)
        assertEquals("Ann", signedIn.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
            .findViewById<TextView>(R.id.navUsername).text.toString())
        backend.close()
    }
}
