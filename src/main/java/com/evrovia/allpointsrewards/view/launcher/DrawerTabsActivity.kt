/*
 * Shared base of the drawer tab screens: onCreate sets the tab layout, builds the toolbar, drawer,
 * mobile ID menu, location and connectivity helpers, then sets the subclass's tabs. Lifecycle
 * calls are passed on in pairs, with onStart refreshing the drawer and binding the tabs and onStop
 * cancelling the sidebar load and unbinding them, while menu, back, activity result and permission
 * result callbacks are routed to the helpers.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import app.location.LocationMixin
import app.location.LocationMixinProvider
import app.location.onLocationActivityResult
import app.location.onLocationPermissionResult
import com.evrovia.allpointsrewards.core.mixpanel.BaseActivity
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.MobileIdMenuController
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.MobileIdMenuHost
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.handleBackPressed
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.inflateMobileIdMenu
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onMobileIdMenuItemSelected
import com.evrovia.allpointsrewards.view.mixins.ConnectivityHost
import com.evrovia.allpointsrewards.view.mixins.ConnectivityMixin
import com.evrovia.eaglerewards.R

/**
 * A drawer screen of tabs (the drawer's Deals and Places): the host of the tabs' fragments.
 */
abstract class DrawerTabsActivity(private val navigationItemId: Int, private val titleId: Int) : BaseActivity(), ToolbarHost, HeaderHost, MobileIdMenuHost, LocationMixinProvider,
    ConnectivityHost {
    override lateinit var toolbarMixin: ToolbarHolder
    override lateinit var navigationMixin: NavigationDrawerHolder
    override lateinit var mobileIdToolbarMixin: MobileIdMenuController
    override lateinit var locationMixin: LocationMixin
    override lateinit var connectivityMixin: ConnectivityMixin
    /**
     * Private: subclasses supply tabs() and never touch the mixin.
     */
    private lateinit var tabActivityMixin: TabActivityMixin

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tab_activity)
        // The mixins are assigned before the extension calls below, as each lateinit property
        // throws if read before assignment.
        toolbarMixin = ToolbarHolder(this)
        navigationMixin = NavigationDrawerHolder(this, navigationItemId)
        mobileIdToolbarMixin = MobileIdMenuController(this)
        locationMixin = LocationMixin(this)
        connectivityMixin = ConnectivityMixin(this)
        tabActivityMixin = TabActivityMixin(this)
        onCreateToolbarMixin { title = getString(titleId) }
        setupNavigation()
        // tabs() is a subclass hook called from onCreate, so it must not depend on subclass state
        // set later.
        tabActivityMixin.setTabs(tabs())
    }

    protected abstract fun tabs(): List<TabItem>

    override fun onStart() {
        super.onStart()
        refreshNavigation()
        tabActivityMixin.bind()
    }

    override fun onStop() {
        super.onStop()
        cancelSidebarLoad()
        tabActivityMixin.unbind()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Syncs the drawer toggle after onCreate finished and any saved state was restored.
        syncDrawerToggle()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        onNavigationConfigurationChanged(newConfig)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        inflateMobileIdMenu(menu)
        return true
    }

    /**
     * The first handler that returns true wins: the mobile ID menu, then the drawer, then the
     * default.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        onMobileIdMenuItemSelected(item) || onNavigationItemSelected(item) || super.onOptionsItemSelected(item)

    override fun onBackPressed() {
        // Back is taken by the mobile ID handler first, then by closing an open drawer; only when
        // neither takes it does the screen go back.
        if (!handleBackPressed(this) && !closeDrawerIfOpen()) super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results reach the location helpers after super, so fragments still get theirs.
        onLocationActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onLocationPermissionResult(requestCode, permissions, grantResults)
    }
}
