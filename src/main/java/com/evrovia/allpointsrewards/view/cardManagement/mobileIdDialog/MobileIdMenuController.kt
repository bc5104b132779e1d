/*
 * Keeps the toolbar's mobile ID menu item visible only while the user is signed in and the mobile
 * ID feature is enabled. The host hands over the item with setMenuItem, and updateMenuVisibility
 * recomputes its visibility. preferenceChangeListener calls updateMenuVisibility again whenever
 * the feature's preference key changes.
 */
package com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog

import android.content.SharedPreferences
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import app.prefs.PrefsStore
import com.evrovia.allpointsrewards.core.config.Feature
import com.evrovia.allpointsrewards.core.config.featureKey
import com.evrovia.allpointsrewards.core.config.isMobileIdEnabled

class MobileIdMenuController(val activity: AppCompatActivity) {

    private var menuItem: MenuItem? = null

    // Refreshes the menu item when the mobile ID feature setting changes
    val preferenceChangeListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == featureKey(Feature.MobileId)) {
            updateMenuVisibility()
        }
    }

    fun setMenuItem(menuItem: MenuItem?) {
        this.menuItem = menuItem
    }

    /**
     * Does nothing until setMenuItem has supplied a non-null item.
     */
    fun updateMenuVisibility() {
        menuItem?.isVisible = PrefsStore.isSignedIn && isMobileIdEnabled
    }
}
