/*
 * Names the retailer and reward tied to a check-in reply, all nullable.
 */
package com.evrovia.allpointsrewards.model

data class CheckinRewardInfo(
        val programRetailerId: String?,
        val programRetailerName: String?,
        val rewardId: String?,
        val earnedRewardId: String?
)
