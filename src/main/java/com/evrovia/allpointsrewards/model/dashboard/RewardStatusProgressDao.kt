/*
 * Room access to reward progress rows keyed by reward_id: fetch one, insert with replacement, or
 * delete one; the query's Single errors when no row matches.
 */
package com.evrovia.allpointsrewards.model.dashboard

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Single

@Dao
interface RewardStatusProgressDao {
    @Query("SELECT * FROM dashboard_reward_status_progress WHERE reward_id = :rewardId LIMIT 1")
    fun getRewardStatusProgressByRewardId(rewardId: String): Single<RewardStatusProgressEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRewardStatusProgress(rewardStatusProgress: RewardStatusProgressEntity)

    /**
     * Returns the number of rows deleted, 0 or 1.
     */
    @Query("DELETE FROM dashboard_reward_status_progress WHERE reward_id = :rewardId")
    fun deleteRewardStatusProgressByRewardId(rewardId: String): Int
}
