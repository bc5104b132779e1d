/*
 * Holds an earned reward's ids, name, retailer and expiry text.
 */
package com.evrovia.allpointsrewards.model

data class EarnedRewards(
    val rewardId: String?,
    val rewardEarnedId: String?,
    val rewardExpiryDate: String?,
    val rewardName: String?,
    val retailerId: String?
)
