package com.evrovia.allpointsrewards.model.dashboard

import k.c.y

/**
 * Total rows are read and deleted by rewardId; delete returns the count removed.
 */
interface RewardStatusTotalDao {
    fun getRewardStatusTotalByRewardId(rewardId: String): y<RewardStatusTotalEntity>

    fun insertRewardStatusTotal(rewardStatusTotal: RewardStatusTotalEntity)

    fun deleteRewardStatusTotalByRewardId(rewardId: String): Int
}
