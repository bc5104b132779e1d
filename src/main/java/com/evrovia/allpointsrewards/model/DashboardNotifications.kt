package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

/**
 * The SerializedName key is the JSON key; a null list means the key was absent.
 */
data class DashboardNotifications(@SerializedName("InAppNotification") val inAppNotification: ArrayList<InAppNotification>?)
