package com.evrovia.allpointsrewards.model.dashboard

/**
 * progress is measured against max for the same reward.
 */
public data class RewardStatusProgressEntity(var rewardId:String="",var title:String,var progress:Int,var max:Int)
