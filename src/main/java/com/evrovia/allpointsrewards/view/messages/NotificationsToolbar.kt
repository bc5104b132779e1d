package com.evrovia.allpointsrewards.view.messages

import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.prefs.PrefsStore
import com.evrovia.eaglerewards.R

/**
 * Signed-out users never see the dot, and no fetch is started for them.
 */
fun NotificationsToolbarOwner.onStartNotificationsToolbarMixin() {
    if (!PrefsStore.isSignedIn) {
        notificationsMixin.setDotVisible(false)
        return
    }

    notificationsMixin.latestNotificationId.observe(activity) { latestNotificationId ->
        if (latestNotificationId != null) {
            // Both ids are compared as integers, so a non-numeric id throws here; the dot shows
            // only when the server id is above the last one seen on the messages screen.
            if (latestNotificationId.toInt() > PrefsStore.latestNotificationId.toInt()) {
                notificationsMixin.setDotVisible(true)
            } else {
                notificationsMixin.setDotVisible(false)
            }
        } else {
            notificationsMixin.setDotVisible(false)
        }
    }

    GetMessagesWorker.refresh()
}

fun NotificationsToolbarOwner.onCreateOptionsMenuNotificationsToolbarMixin(menu: Menu) {
    activity.menuInflater.inflate(R.menu.notifications_menu, menu)

    setToolbarMenuItem(menu.findItem(R.id.action_notifications))
    // Restores the last dot state from prefs, since the menu is rebuilt after the observer may
    // have run.
    notificationsMixin.setDotVisible(PrefsStore.isShowNotificationDot)
    // init open notifications click handler
    notificationsItem?.actionView?.findViewById<FrameLayout>(R.id.message)?.setOnClickListener {
        openNotifications(it)
    }
}

private val NotificationsToolbarOwner.activity: AppCompatActivity
    get() = notificationsMixin.activity


private val NotificationsToolbarOwner.notificationsItem: MenuItem?
    get() = notificationsMixin.menuItem

/**
 * Also saves the state, so a menu inflated later starts with the same dot.
 */
private fun MessagesMenuState.setDotVisible(isVisible: Boolean) {
    // INVISIBLE rather than GONE keeps the icon layout from shifting.
    menuItem?.actionView?.findViewById<View>(R.id.dot)?.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
    PrefsStore.setShowNotificationDot(isVisible)
}

private fun NotificationsToolbarOwner.openNotifications(v: View) {
    activity.startActivity(NotificationsActivity.newIntent())
}

private fun NotificationsToolbarOwner.setToolbarMenuItem(menuItem: MenuItem?) {
    notificationsMixin.menuItem = menuItem
}
