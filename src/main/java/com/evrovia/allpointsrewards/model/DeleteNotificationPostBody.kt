package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

/**
 * JSON body for DeleteNotification; the SerializedName keys are the capitalised field names.
 */
data class DeleteNotificationPostBody(
    @SerializedName("LoginId") val loginId: String?,
    @SerializedName("OSType") val osType: String,
    @SerializedName("AppVersion") val appVersion: String,
    @SerializedName("AppRetailerId") val appRetailerId: String?,
    @SerializedName("DeviceId") val deviceId: String,
    @SerializedName("InAppNotificationId") val inAppNotificationId: String
)
