/*
 * Pairs the map action's menu item, null until inflated, with its click callback.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.view.MenuItem

class MapMenuHolder(onMapMenuOnClick: () -> Unit) {
    var menuItem: MenuItem? = null
    var onMapMenuClick: () -> Unit = onMapMenuOnClick
}
