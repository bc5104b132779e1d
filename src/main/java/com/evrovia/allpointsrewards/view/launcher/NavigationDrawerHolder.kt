/*
 * Holds one screen's drawer views, toggle, loaded sidebar links and start-time subscription, and
 * reports the wrapped host's toolbar as its own. Each lateinit field throws if read before it is
 * assigned. The preference listener reads navigationMenu, so it must not fire before that field is
 * set.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.content.SharedPreferences
import android.view.Menu
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.evrovia.allpointsrewards.core.config.Feature
import com.evrovia.allpointsrewards.core.config.SidebarLink
import com.evrovia.allpointsrewards.core.config.featureKey
import com.evrovia.allpointsrewards.core.config.featureTitle
import com.evrovia.allpointsrewards.core.config.isMobileCodesEnabled
import com.evrovia.allpointsrewards.core.config.isPayAnywhereEnabled
import com.evrovia.eaglerewards.R
import io.reactivex.disposables.Disposable

/**
 * Holds a screen's side navigation drawer views and state, and keeps the Mobile Pay and Mobile Codes
 * menu entries in step with their feature preferences.
 */
class NavigationDrawerHolder(
    private val hasToolbarMixin: ToolbarHost,
    val selectedItemId: Int,
) : ToolbarHost {

    lateinit var navigationView: NavigationView
    lateinit var navigationDrawerLayout: DrawerLayout
    /**
     * Nullable because the drawer header, or its navUsername view, may be absent; readers update
     * it through ?.
     */
    var usernameView: TextView? = null
    lateinit var navigationMenu: Menu
    lateinit var navigationDrawerToggle: ActionBarDrawerToggle
    /**
     * Stays null until the sidebar links first load; index i here backs the menu slot nav_url_i.
     */
    var sidebarLinks: List<SidebarLink>? = null
    /**
     * Replaced on each sidebar load; reading it before the first assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onStartDisposable: Disposable

    /**
     * Read through on every access, so a change in the wrapped host's toolbar is seen here.
     */
    override val toolbarMixin: ToolbarHolder get() = hasToolbarMixin.toolbarMixin

    /**
     * Kept in a field because SharedPreferences holds its change listeners only weakly, and
     * unregistering needs this same instance. A change to either Mobile Pay feature key
     * re-evaluates Mobile Pay visibility, the title key renames that entry, and the Mobile Codes
     * key toggles the codes entry.
     */
    val preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == "featurePayAtPump_MobilePay" || key == "featurePayInStore_MobilePay") {
            navigationMenu.findItem(R.id.nav_mobile_pay)?.isVisible = isPayAnywhereEnabled
        } else if (key == "featureTitle_MobilePay") {
            navigationMenu.findItem(R.id.nav_mobile_pay).title = featureTitle
        } else if (key == featureKey(Feature.MobileCodes)) {
            navigationMenu.findItem(R.id.nav_mobile_codes)?.isVisible = isMobileCodesEnabled
        }
    }
}
