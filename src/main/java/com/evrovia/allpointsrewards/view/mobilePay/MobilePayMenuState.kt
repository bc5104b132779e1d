/*
 * Keeps the activity, its mobile pay menu item, and a preference listener. The listener refreshes
 * the item's visibility when either mobile pay feature key changes.
 */
package com.evrovia.allpointsrewards.view.mobilePay

import android.content.SharedPreferences
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity

class MobilePayMenuState (val activity: AppCompatActivity) {

    var menuItem: MenuItem? = null

    val preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener {
        preferences, key -> // preferences is the access point to shared preferences values
        if (key == "featurePayAtPump_MobilePay" || key == "featurePayInStore_MobilePay") {
            updateVisibility()
        }
    }
}
