package com.evrovia.allpointsrewards.model.dashboard

/**
 * rewardId defaults to an empty string.
 */
public data class RewardStatusTotalEntity(var rewardId:String="",var title:String,var total:Int)
