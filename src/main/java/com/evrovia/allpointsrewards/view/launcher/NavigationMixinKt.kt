/*
 * Wires a screen's side navigation drawer and keeps its menu in step with preferences and the
 * sidebar link feed. setupNavigation looks up the drawer, navigation view, header and menu, stores
 * them on the host's navigationMixin, and installs the item and toolbar-icon handlers.
 * refreshNavigation fills in the username, shows or hides the feature entries, and subscribes to
 * the sidebar links, which fill up to ten link slots. resolveLinkIntent later turns a tap on one
 * of those slots into an intent. The private extension properties forward every read and write to
 * navigationMixin, so it carries all shared state. setupNavigation must run before anything else
 * here.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.net.Uri
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.maybe.valueOrNull
import app.prefs.PrefsStore
import com.google.android.material.navigation.NavigationView
import com.evrovia.allpointsrewards.core.config.MobilePayVersion
import com.evrovia.allpointsrewards.core.config.SidebarLink
import com.evrovia.allpointsrewards.core.config.featureTitle
import com.evrovia.allpointsrewards.core.config.isMobileCodesEnabled
import com.evrovia.allpointsrewards.core.config.isPayAnywhereEnabled
import com.evrovia.allpointsrewards.core.config.mobilePayVersion
import com.evrovia.allpointsrewards.core.config.sidebarLinks as readSidebarLinks
import com.evrovia.allpointsrewards.view.cardManagement.CardManagementActivity
import com.evrovia.allpointsrewards.view.cardManagement.RewardCardDetailActivity
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.showMobileIdFragment
import com.evrovia.allpointsrewards.view.dashboard.DashboardActivity
import com.evrovia.allpointsrewards.view.getTintedDrawable
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.MobilePaySelectionActivity
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.MobilePayActivity
import com.evrovia.allpointsrewards.view.redeem.RedeemCodeDialogFragment
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterActivity
import com.evrovia.allpointsrewards.view.settingsScreen.SettingsActivity
import com.evrovia.allpointsrewards.view.webViewActivity.WebViewActivity
import com.evrovia.allpointsrewards.view.webViewActivity.WebViewLandscapeActivity
import com.evrovia.eaglerewards.R
import io.reactivex.disposables.Disposable
import java.util.Locale

/**
 * The private properties below let the extension functions use the drawer state as if it were a
 * member, while it is all stored on navigationMixin.
 */
private val HeaderHost.toolbarMixin: ToolbarHolder
    get() = navigationMixin.toolbarMixin

private val HeaderHost.activity: AppCompatActivity
    get() = toolbarMixin.activity

private val HeaderHost.preferenceListener: SharedPreferences.OnSharedPreferenceChangeListener
    get() = navigationMixin.preferenceListener

private val HeaderHost.selectedItemId: Int
    get() = navigationMixin.selectedItemId

private var HeaderHost.navigationDrawerLayout: DrawerLayout
    get() = navigationMixin.navigationDrawerLayout
    set(value) {
        navigationMixin.navigationDrawerLayout = value
    }

private var HeaderHost.navigationDrawerToggle: ActionBarDrawerToggle
    get() = navigationMixin.navigationDrawerToggle
    set(value) {
        navigationMixin.navigationDrawerToggle = value
    }

private var HeaderHost.navigationMenu: Menu
    get() = navigationMixin.navigationMenu
    set(value) {
        navigationMixin.navigationMenu = value
    }

private var HeaderHost.usernameView: TextView?
    get() = navigationMixin.usernameView
    set(value) {
        navigationMixin.usernameView = value
    }

private var HeaderHost.navigationView: NavigationView
    get() = navigationMixin.navigationView
    set(value) {
        navigationMixin.navigationView = value
    }

private var HeaderHost.onStartDisposable: Disposable
    get() = navigationMixin.onStartDisposable
    set(value) {
        navigationMixin.onStartDisposable = value
    }

private var HeaderHost.sidebarLinks: List<SidebarLink>?
    get() = navigationMixin.sidebarLinks
    set(value) {
        navigationMixin.sidebarLinks = value
    }

internal fun HeaderHost.setupNavigation() {
    val activity = activity
    val drawerLayoutLocal = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
    navigationDrawerLayout = drawerLayoutLocal

    val navViewLocal = activity.findViewById<NavigationView>(R.id.nav_view)
    navigationView = navViewLocal

    // Takes the first header view; when there is none, usernameView stays null.
    val navigationDrawerHeaderLocal = navigationView.getHeaderView(0)
    usernameView = navigationDrawerHeaderLocal?.findViewById(R.id.navUsername)
    navigationMenu = navigationView.menu
    navigationView.setNavigationItemSelectedListener { menuItem: MenuItem ->
        // Opens the chosen screen unless it is already the current one, then closes the drawer.
        if (!menuItem.isChecked) {
            val intentPair = when (menuItem.itemId) {
                R.id.nav_deals -> Pair(DealsFragmentActivity.createIntent(), true)
                R.id.nav_home -> Pair(DashboardActivity.createIntent(), true)
                R.id.nav_rewards -> Pair(NewRewardActivity.createIntent(), true)

                // The Mobile Pay entry chooses its screen by the configured version; Default falls
                // back to the version 1 selection screen. It is the only entry that keeps the
                // normal transition animation.
                R.id.nav_mobile_pay -> when (mobilePayVersion) {
                    MobilePayVersion.V1 -> Pair(MobilePaySelectionActivity.createIntent(), false)
                    MobilePayVersion.V2 -> Pair(MobilePayActivity.getIntent(), false)
                    MobilePayVersion.Default -> Pair(MobilePaySelectionActivity.createIntent(), false)
                }

                R.id.nav_mobile_codes -> {
                    RedeemCodeDialogFragment().show(activity.supportFragmentManager, "codeDialog")
                    // A null pair starts nothing and keeps the current screen, because the code
                    // dialog opens over it.
                    null
                }

                R.id.nav_places -> Pair(PlacesFragmentActivity.createIntent(), true)
                R.id.nav_settings -> Pair(SettingsActivity.createIntent(), true)

                // Each link slot resolves through the sidebarLinks entry at the same index; before
                // the links load, the result is null and nothing starts.
                R.id.nav_url_0 -> resolveLinkIntent(0)
                R.id.nav_url_1 -> resolveLinkIntent(1)
                R.id.nav_url_2 -> resolveLinkIntent(2)
                R.id.nav_url_3 -> resolveLinkIntent(3)
                R.id.nav_url_4 -> resolveLinkIntent(4)
                R.id.nav_url_5 -> resolveLinkIntent(5)
                R.id.nav_url_6 -> resolveLinkIntent(6)
                R.id.nav_url_7 -> resolveLinkIntent(7)
                R.id.nav_url_8 -> resolveLinkIntent(8)
                R.id.nav_url_9 -> resolveLinkIntent(9)

                else -> null
            }

            if (intentPair != null) try {
                val (intent, noAnimation) = intentPair
                activity.startActivity(intent)
                // The second value of the pair turns off the transition animation when it is true.
                if (noAnimation) activity.overridePendingTransition(0, 0)
                // Every screen other than the dashboard is finished after the next one starts, so
                // going back from the new screen skips it.
                if (activity !is DashboardActivity) activity.finish()
            } catch (e: ActivityNotFoundException) {
                // No installed app handles the intent; the current screen stays.
            }
        }

        navigationDrawerLayout.closeDrawers()
        true
    }
    // Both accessibility descriptions for opening and closing the drawer use the app name.
    val drawerToggleLocal = ActionBarDrawerToggle(activity, navigationDrawerLayout, toolbarMixin.toolbar, R.string.app_name, R.string.app_name)
    navigationDrawerToggle = drawerToggleLocal
    // With the built-in indicator off, the toggle draws no icon of its own and sends toolbar
    // navigation clicks to the listener below. A white-tinted menu icon is shown in its place.
    navigationDrawerToggle.isDrawerIndicatorEnabled = false
    toolbarMixin.toolbar.navigationIcon = getTintedDrawable(R.drawable.ic_menu, R.color.white)
    navigationDrawerToggle.setToolbarNavigationClickListener {
        if (navigationDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            navigationDrawerLayout.closeDrawer(GravityCompat.START)
        } else {
            navigationDrawerLayout.openDrawer(GravityCompat.START)
        }
    }
}

/**
 * Pair with unregisterPreferenceListener; the listener reads navigationMenu, so it must only be
 * registered after setupNavigation.
 */
internal fun HeaderHost.registerPreferenceListener() {
    // The listener is registered on the app-wide preferences, so a feature change made from any
    // screen updates this drawer while it is registered.
    AllPointRewardsApplication.instance.globalSharedPreferences.registerOnSharedPreferenceChangeListener(preferenceListener)
}

internal fun HeaderHost.unregisterPreferenceListener() {
    AllPointRewardsApplication.instance.globalSharedPreferences.unregisterOnSharedPreferenceChangeListener(preferenceListener)
}

internal fun HeaderHost.syncDrawerToggle() {
    // Matches the toggle's indicator to whether the drawer is currently open.
    navigationDrawerToggle.syncState()
}

internal fun HeaderHost.refreshNavigation() {
    // Falls back to the sign-up or log-in prompt when no user name is stored.
    usernameView?.text = PrefsStore.getUserString(activity, "login_user_name", activity.getString(R.string.sign_up_or_log_in))

    val navMobilePay = navigationMenu.findItem(R.id.nav_mobile_pay)
    navMobilePay?.let { it.isVisible = isPayAnywhereEnabled }
    navigationMenu.findItem(R.id.nav_mobile_pay).title = featureTitle

    val navCodes = navigationMenu.findItem(R.id.nav_mobile_codes)
    // The Mobile Codes entry shows only when the user is signed in and the feature is enabled.
    navCodes?.let { it.isVisible = PrefsStore.isSignedIn && isMobileCodesEnabled }

    // Each call overwrites onStartDisposable. A failed load runs the empty error handler, so the
    // link items keep their earlier state.
    onStartDisposable = readSidebarLinks.subscribe(
        { sidebar ->
            val links = sidebar.valueOrNull() ?: return@subscribe
            sidebarLinks = links.links
            // Ten fixed slots. With three links, slots 0 to 2 are shown with their labels and
            // slots 3 to 9 are hidden; any links past the tenth get no slot.
            val ids = listOf(R.id.nav_url_0, R.id.nav_url_1, R.id.nav_url_2, R.id.nav_url_3, R.id.nav_url_4, R.id.nav_url_5, R.id.nav_url_6, R.id.nav_url_7, R.id.nav_url_8, R.id.nav_url_9)
            val menu = navigationView.menu
            ids.forEachIndexed { index, id ->
                val item = menu.findItem(id)
                if (index < links.links.size) {
                    val link = links.links[index]
                    item.isVisible = true
                    item.title = link.label
                    // The icon name is matched without regard to case, so "Game" gives the game
                    // icon; any other name gives the web icon.
                    val drawableResource = when (link.icon.lowercase(Locale.getDefault())) {
                        "game" -> R.drawable.ic_game
                        "card" -> R.drawable.ic_card
                        else -> R.drawable.ic_web
                    }
                    item.icon = getTintedDrawable(drawableResource)
                } else {
                    item.isVisible = false
                }
            }
        },
        {})

    // Marks the current screen's entry, which the item listener uses to skip reopening it.
    navigationMenu.findItem(selectedItemId).isChecked = true
}

/**
 * Call when the screen stops; onStartDisposable is lateinit, so this must follow
 * refreshNavigation.
 */
internal fun HeaderHost.cancelSidebarLoad() {
    // Ends the sidebar subscription so its callback no longer changes the menu.
    onStartDisposable.dispose()
}

private fun HeaderHost.resolveLinkIntent(index: Int): Pair<Intent, Boolean>? {
    // Returns null when the links have not loaded yet.
    val link = sidebarLinks?.get(index) ?: return null

    val intent = when (link.target) {
        "card" -> when (link.cardType.lowercase(Locale.getDefault())) {
            "rewards_card", "rewards_tag", "zipline_payment_card" -> RewardCardDetailActivity.createIntent(link.cardType, null)
            "mobile_id" -> if (PrefsStore.isSignedIn) {
                // When signed in, the Mobile ID view opens in place inside the drawer layout, and
                // null keeps the current screen open. When signed out, the registration screen
                // opens instead.
                showMobileIdFragment(activity, R.id.drawer_layout)
                null
            } else {
                RegisterActivity.createIntent()
            }
            else -> CardManagementActivity.createIntent()
        }

        // A Play Store app link launches the installed app, or opens its store page when it is missing.
        "external" -> try {
            val uri = Uri.parse(link.url)
            val appPackageName = uri.getQueryParameter("id")

            if ((uri.scheme == "http" || uri.scheme == "https")
                && uri.host == "play.google.com"
                && uri.path == "/store/apps/details"
                && appPackageName != null
            ) {
                activity.packageManager.getLaunchIntentForPackage(appPackageName) ?: Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                )
            } else {
                Intent(Intent.ACTION_VIEW, Uri.parse(link.url))
            }
        } catch (e: ActivityNotFoundException) {
            null
        }

        "internal" -> WebViewActivity.createWebUrlIntent(link.url, navigationResourceDrawable = R.drawable.ic_close)
        "internallandscape" -> WebViewLandscapeActivity.createWebUrlIntent(link.url)
        else -> null
    }

    // Every link screen opens without a transition animation.
    return intent?.let { Pair(it, true) }
}

/** Passes an options item to the drawer toggle; returns whether the toggle handled it. */
internal fun HeaderHost.onNavigationItemSelected(item: MenuItem): Boolean {
    return navigationDrawerToggle.onOptionsItemSelected(item)
}

/** Passes a configuration change to the drawer toggle. */
internal fun HeaderHost.onNavigationConfigurationChanged(newConfig: Configuration) {
    navigationDrawerToggle.onConfigurationChanged(newConfig)
}

/** Closes the drawer and returns true if it was open. */
internal fun HeaderHost.closeDrawerIfOpen(): Boolean {
    return if (navigationDrawerLayout.isDrawerOpen(GravityCompat.START)) {
        navigationDrawerLayout.closeDrawer(GravityCompat.START)
        true
    } else {
        false
    }
}
