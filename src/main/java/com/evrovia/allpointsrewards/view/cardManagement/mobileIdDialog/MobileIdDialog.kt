/*
 * Extension functions that let a MobileIdMenuHost show, close and refresh a mobile ID screen. The
 * host's mobileIdToolbarMixin supplies the activity, the menu item and a preference listener.
 * Inflating the menu hands the item to that controller and refreshes its visibility. The screen is
 * a fragment tagged "mobile-id-fragment" on a named back-stack entry, so showing adds at most one
 * copy and popping removes it along with anything above it. Hosts register the preference listener
 * on resume and unregister it on pause.
 */
package com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog

import android.content.SharedPreferences
import android.view.Menu
import android.view.MenuItem
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.evrovia.allpointsrewards.core.config.isMobileIdEnabled
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.logException
import com.evrovia.eaglerewards.R

/**
 * Returns true only when the mobile ID screen was open and got popped, so the host skips its own
 * back handling.
 */
internal fun MobileIdMenuHost.handleBackPressed(activity: AppCompatActivity): Boolean {
    return activity.popMobileIdFragment()
}

internal fun MobileIdMenuHost.inflateMobileIdMenu(menu: Menu) {
    getActivity().menuInflater.inflate(R.menu.mob_id_menu, menu)
    refreshMenuItem(menu.findItem(R.id.action_mobile_id))
    refreshMobileIdToolbar()
}

internal fun MobileIdMenuHost.onMobileIdMenuItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
        R.id.action_mobile_id -> {
            showMobileIdFragment(getActivity(), R.id.drawer_layout)
            true
        }
        else -> false
    }
}

// Adds the mobile ID screen to the given container unless it is disabled or already shown.
fun showMobileIdFragment(activity: AppCompatActivity, @IdRes containerViewId: Int) {
    val fm = activity.supportFragmentManager
    // The tag lookup stops repeated taps from stacking a second copy of the screen.
    if (!isMobileIdEnabled || fm.findFragmentByTag("mobile-id-fragment") != null) return
    try {
        fm.beginTransaction()
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            .add(containerViewId, MobileIdScreenFragment.newInstance(), "mobile-id-fragment")
            .addToBackStack("mobile-id-back-stack-name")
            .commitAllowingStateLoss()
    } catch (e: Throwable) {
        logException(e)
    }
}

fun AppCompatActivity?.popMobileIdFragment(): Boolean {
    val fm = this?.supportFragmentManager ?: return false
    if (fm.findFragmentByTag("mobile-id-fragment") == null) return false

    try {
        fm.popBackStack("mobile-id-back-stack-name", FragmentManager.POP_BACK_STACK_INCLUSIVE)
    } catch (e: Throwable) {
        logException(e)
    }
    // Reports true even if popping threw, because the fragment was found and the back press counts
    // as handled.
    return true
}

private fun MobileIdMenuHost.getActivity(): AppCompatActivity {
    return mobileIdToolbarMixin.activity
}

private fun MobileIdMenuHost.getPreferenceListener(): SharedPreferences.OnSharedPreferenceChangeListener {
    return mobileIdToolbarMixin.preferenceChangeListener
}

private fun MobileIdMenuHost.refreshMobileIdToolbar() {
    mobileIdToolbarMixin.updateMenuVisibility()
}

private fun MobileIdMenuHost.refreshMenuItem(item: MenuItem?) {
    mobileIdToolbarMixin.setMenuItem(item)
}

fun MobileIdMenuHost.unregisterPreferenceListener() {
    AllPointRewardsApplication.instance.globalSharedPreferences
        .unregisterOnSharedPreferenceChangeListener(getPreferenceListener())
}

fun MobileIdMenuHost.registerPreferenceListener() {
    AllPointRewardsApplication.instance.globalSharedPreferences
        .registerOnSharedPreferenceChangeListener(getPreferenceListener())

    // Refreshes right away so the toolbar shows the current state without waiting for the next
    // preference change.
    refreshMobileIdToolbar()
}
