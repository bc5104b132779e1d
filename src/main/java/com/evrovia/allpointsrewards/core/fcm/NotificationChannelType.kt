package com.evrovia.allpointsrewards.core.fcm

import com.evrovia.allpointsrewards.view.getAppString
import com.evrovia.eaglerewards.R

/**
 * Entries are built at class load through getAppString, so the string resources must be reachable
 * the first time this enum is touched.
 */
enum class NotificationChannelType(
    val channelId: String,
    val channelName: String) {

    DEFAULT(
        channelId = getAppString(R.string.notification_channel_default_id),
        channelName = getAppString(R.string.notifications)
    ),

    VOLTAGE_CUP(
        channelId = getAppString(R.string.notification_channel_voltage_cup_id),
        channelName = getAppString(R.string.mountain_dew_voltage)
    ),

    NEARBY(
        channelId = getAppString(R.string.notification_channel_nearby_id),
        channelName = getAppString(R.string.nearby_channel_name)
    )
}
