/*
 * Puts the calling Service in the foreground with a low-priority notification on the nearby
 * channel.
 */
package com.evrovia.allpointsrewards.core.geofence.services

import android.app.Service
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.evrovia.allpointsrewards.core.fcm.NotificationChannelType
import com.evrovia.allpointsrewards.core.fcm.NotificationUtils
import com.evrovia.eaglerewards.R

/**
 * Creates the nearby notification and starts the service in the foreground with it.
 */
fun Service.showNearbyNotification() {
    // The channel is created first because the builder below refers to its channel id.
    NotificationUtils.createChannel(this, 2, NotificationChannelType.NEARBY, false, false)
    val builder = NotificationCompat.Builder(this, NotificationChannelType.NEARBY.channelId)
    builder.color = ContextCompat.getColor(this, R.color.primary)
    builder.setContentTitle(getString(R.string.nearby_title))
    builder.setContentText(getString(R.string.nearby_text))
    builder.setSmallIcon(R.drawable.ic_notification)
    // BigTextStyle repeats the text so that it shows in full when the notification is expanded.
    val style = NotificationCompat.BigTextStyle()
    style.bigText(getString(R.string.nearby_text))
    builder.setStyle(style)
    builder.priority = NotificationCompat.PRIORITY_LOW
    // The notification id is fixed at 2, so calling this again replaces the same notification
    // rather than adding another.
    startForeground(2, builder.build())
}
