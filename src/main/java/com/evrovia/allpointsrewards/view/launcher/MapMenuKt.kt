package com.evrovia.allpointsrewards.view.launcher

import android.app.Activity
import android.view.Menu
import android.view.MenuItem

import com.evrovia.eaglerewards.R

/**
 * The callback is read on each call, so replacing onMapMenuClick takes effect at once.
 */
private val ClaimSectionHost.mapMenuCallback get() = claimSection.onMapMenuClick

/** Inflates the map-menu resource and caches the action menu item for later toggling. */
fun ClaimSectionHost.inflateMapMenu(activity: Activity, menu: Menu) {
    activity.menuInflater.inflate(R.menu.map_menu, menu)
    // Null if the menu resource has no action_map item; visibility changes then do nothing.
    mapMenuItem = menu.findItem(R.id.action_map)
}

private var ClaimSectionHost.mapMenuItem: MenuItem?
    get() = claimSection.menuItem
    set(value) { claimSection.menuItem = value }

/** Handles an options-menu item selection; returns true if this module claimed it. */
fun ClaimSectionHost.onMapMenuItemSelected(item: MenuItem) = when (item.itemId) {
    R.id.action_map -> { mapMenuCallback(); true }
    else -> false
}

fun ClaimSectionHost.setMapMenuItemVisible(visible: Boolean) {
    // Has no effect before inflateMapMenu has run.
    mapMenuItem?.isVisible = visible
}
