/*
 * Extension functions that drive the mobile pay menu item for any MobilePayMenuProvider. They
 * inflate the menu, store the item in the provider's MobilePayMenuState, keep its visibility in
 * step with isPayAnywhereEnabled, and open the screen for the configured mobile pay version.
 * Visibility is refreshed in three places: on inflation, on listener registration, and whenever
 * the state's preference listener fires. Register and unregister pass the same listener object, so
 * they pair up.
 */
package com.evrovia.allpointsrewards.view.mobilePay

import android.view.Menu
import android.view.MenuItem
import com.evrovia.allpointsrewards.core.config.MobilePayVersion
import com.evrovia.allpointsrewards.core.config.mobilePayVersion
import com.evrovia.allpointsrewards.core.config.isPayAnywhereEnabled
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.MobilePaySelectionActivity
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.MobilePayActivity
import com.evrovia.eaglerewards.R

fun MobilePayMenuState.updateVisibility() = setItemVisibility()

private fun MobilePayMenuState.setItemVisibility() {
    // Does nothing until inflateMenu has set menuItem.
    menuItem?.setVisible(isPayAnywhereEnabled)
}

fun MobilePayMenuProvider.unregisterPreferenceListener() {
    AllPointRewardsApplication.instance.globalSharedPreferences
        .unregisterOnSharedPreferenceChangeListener(getPreferenceListener())
}

fun MobilePayMenuProvider.registerPreferenceListener() {
    AllPointRewardsApplication.instance.globalSharedPreferences
        .registerOnSharedPreferenceChangeListener(getPreferenceListener())
    // Applies the current flag immediately, because the listener only reacts to later changes.
    syncMenuItemVisibility()
}

private fun MobilePayMenuProvider.syncMenuItemVisibility() = menuState.setItemVisibility()

private fun MobilePayMenuProvider.getActivity() = menuState.activity

private fun MobilePayMenuProvider.getPreferenceListener() = menuState.preferenceListener

private fun MobilePayMenuProvider.assignMenuItem(item: MenuItem) {
    menuState.menuItem = item
}

fun MobilePayMenuProvider.inflateMenu(menu: Menu) {
    getActivity().menuInflater.inflate(R.menu.mob_pay_menu, menu)

    assignMenuItem(menu.findItem(R.id.action_mobilePay))

    syncMenuItemVisibility()
}

fun MobilePayMenuProvider.onMenuItemSelected(item: MenuItem): Boolean =
    when (item.itemId) {
        R.id.action_mobilePay -> {
            // V1 and V2 open different activities. Any other version yields null, so nothing is
            // started, yet the item is still reported as handled.
            when (mobilePayVersion) {
                MobilePayVersion.V1 -> MobilePaySelectionActivity.createIntent()
                MobilePayVersion.V2 -> MobilePayActivity.getIntent()
                else -> null
            }?.let(getActivity()::startActivity)

            true
        }
        else -> false
    }
