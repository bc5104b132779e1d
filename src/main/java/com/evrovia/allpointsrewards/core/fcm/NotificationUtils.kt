/*
 * Hands out increasing notification IDs stored in the app's global shared preferences, and
 * registers notification channels on Android O and later. The two functions share no state.
 * nextNotificationId does its read, increment and write under a private lock, so callers in one
 * process never read the same stored value.
 */
package com.evrovia.allpointsrewards.core.fcm

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.content.ContextCompat
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.eaglerewards.R

object NotificationUtils {
    private val LOCK = LockHolder()

    private class LockHolder

    @SuppressLint("ApplySharedPref")
    fun nextNotificationId(): Int {
        val preferences = AllPointRewardsApplication.instance.globalSharedPreferences
        return synchronized(LOCK) {
            // When nothing is stored yet, the count starts at 100. The first call returns 100 and
            // stores 101, and the next call returns 101.
            val existing = preferences.getInt("notification_id", 100)
            preferences.edit().putInt("notification_id", existing + 1).apply()
            existing
        }
    }

    fun createChannel(
        context: Context,
        importance: Int,
        channel: NotificationChannelType,
        enableLights: Boolean,
        enableVibration: Boolean
    ) {
        // Channels exist only from API 26 (O) upward. On older devices the function returns
        // without touching the notification manager.
        if (Build.VERSION.SDK_INT !in Build.VERSION_CODES.O..Int.MAX_VALUE) return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notificationChannel =
            NotificationChannel(channel.channelId, channel.channelName, importance).apply {
                this.enableLights(enableLights)
                // The light colour is always the app's primary colour. Whether lights and
                // vibration are on comes from the caller.
                lightColor = ContextCompat.getColor(
                    context, R.color.primary
                )
                this.enableVibration(enableVibration)
            }
        manager.createNotificationChannel(notificationChannel)
    }
}
