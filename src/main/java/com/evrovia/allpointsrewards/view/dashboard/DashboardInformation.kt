/*
 * Pairs a user's first name with a reward count; either may be null.
 */
package com.evrovia.allpointsrewards.view.dashboard

data class UserInfo(
    val userFirstName: String?,
    val rewardCount: Int?
)
