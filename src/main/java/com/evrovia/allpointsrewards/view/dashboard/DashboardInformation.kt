package com.evrovia.allpointsrewards.view.dashboard

/**
 * Both fields are nullable, so a consumer must handle either being absent.
 */
data class DashboardInformation(
    val name: String?,
    val rewardCount: Int?
)
