package com.evrovia.allpointsrewards.core.fcm

import com.evrovia.allpointsrewards.view.getStringById
import com.evrovia.eaglerewards.R

/**
 * Entries are built at class load through getStringById, so the string resources must be reachable
 * the first time this enum is touched.
 */
enum class NotificationChannelType(
    val channelId: String,
    val channelName: String) {

    DEFAULT(
        channelId = getStringById(R.string.notification_channel_default_id),
        channelName = getStringById(R.string.notifications)
    ),

    VOLTAGE_CUP(
        channelId = getStringById(R.string.notification_channel_voltage_cup_id),
        channelName = getStringById(R.string.mountain_dew_voltage)
    ),

    NEARBY(
        channelId = getStringById(R.string.notification_channel_nearby_id),
        channelName = getStringById(R.string.nearby_channel_name)
    )
}
