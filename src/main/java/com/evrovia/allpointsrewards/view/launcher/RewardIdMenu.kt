/*
 * Extension functions on MenuHost install and drive a reward ID toolbar item. onCreateRewardIdMenu
 * must run first: it inflates the menu, stores the found item in the host's MenuItemHolder and
 * sets visibility. Later updates reuse that stored item and do nothing while it is null. The item
 * is visible only when signed in with card management enabled.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.app.Activity
import android.view.Menu
import android.view.MenuItem
import com.evrovia.allpointsrewards.core.config.isCardManagementEnabled
import com.evrovia.allpointsrewards.view.cardManagement.CardManagementActivity
import com.evrovia.eaglerewards.R
import app.prefs.PrefsStore

private fun MenuHost.getRewardIdMenuItem(): MenuItem? {
    return this.rewardIdToolbarMixin.menuItem
}

fun MenuHost.updateRewardIdMenu() {
    updateRewardIdMenuVisibility()
}

fun MenuHost.updateRewardIdMenuVisibility() {
    getRewardIdMenuItem()?.setVisible(PrefsStore.isSignedIn && isCardManagementEnabled)
}

private fun MenuHost.setRewardIdMenuItem(menuItem: MenuItem?) {
    this.rewardIdToolbarMixin.menuItem = menuItem
}

fun MenuHost.onCreateRewardIdMenu(activity: Activity, menu: Menu) {
    activity.getMenuInflater().inflate(R.menu.reward_id_menu, menu)
    setRewardIdMenuItem(menu.findItem(R.id.action_reward_id))
    updateRewardIdMenuVisibility()
}

fun MenuHost.onRewardIdMenuSelected(activity: Activity, item: MenuItem): Boolean {
    when (item.itemId) {
        R.id.action_reward_id -> {
            // Returns true even when card management is off, so the selection is consumed without
            // opening anything.
            if(isCardManagementEnabled) {
                activity.startActivity(CardManagementActivity.createIntent())
            }
            return true
        }
    }
    return false
}
