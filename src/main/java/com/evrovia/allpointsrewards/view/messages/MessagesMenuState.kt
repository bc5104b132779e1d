/*
 * Holds an activity's messages menu item together with a LiveData of the newest notification id.
 * The LiveData comes from the volatile database's notifications DAO.
 */
package com.evrovia.allpointsrewards.view.messages

import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication

class MessagesMenuState(val activity: AppCompatActivity) {

    var menuItem: MenuItem? = null

    val latestNotificationId: LiveData<String?> =
        AllPointRewardsApplication.instance.volatileDatabase.notificationsDao().getLatestNotificationId()
}
