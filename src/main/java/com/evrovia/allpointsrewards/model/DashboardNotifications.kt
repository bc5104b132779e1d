package com.evrovia.allpointsrewards.model

/**
 * The property name matches the JSON key exactly; a null list means the key was absent.
 */
data class DashboardNotifications(val InAppNotification: ArrayList<InAppNotification>?)
