package com.evrovia.allpointsrewards.model

/**
 * JSON body for DeleteNotification; property names are serialized as written, including capitals.
 */
data class DeleteNotificationPostBody(
    val LoginId: String?,
    val OSType: String,
    val AppVersion: String,
    val AppRetailerId: String?,
    val DeviceId: String,
    val InAppNotificationId: String
)
