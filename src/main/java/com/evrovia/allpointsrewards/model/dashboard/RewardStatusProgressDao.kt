package com.evrovia.allpointsrewards.model.dashboard

import k.c.y

/**
 * Progress rows are read and deleted by rewardId; delete returns the count removed.
 */
interface RewardStatusProgressDao {
    fun getRewardStatusProgressByRewardId(rewardId: String): y<RewardStatusProgressEntity>

    fun insertRewardStatusProgress(rewardStatusProgress: RewardStatusProgressEntity)

    fun deleteRewardStatusProgressByRewardId(rewardId: String): Int
}
