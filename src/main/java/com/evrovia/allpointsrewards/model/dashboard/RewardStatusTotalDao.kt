/*
 * Room access to reward total rows keyed by reward_id: one lookup, an insert that replaces on
 * conflict, and delete by id.
 */
package com.evrovia.allpointsrewards.model.dashboard

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Single

@Dao
interface RewardStatusTotalDao {
    /**
     * Emits an error instead of a value when the id is absent.
     */
    @Query("SELECT * FROM dashboard_reward_status_total WHERE reward_id = :rewardId LIMIT 1")
    fun getRewardStatusTotalByRewardId(rewardId: String): Single<RewardStatusTotalEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRewardStatusTotal(rewardStatusTotal: RewardStatusTotalEntity)

    @Query("DELETE FROM dashboard_reward_status_total WHERE reward_id = :rewardId")
    fun deleteRewardStatusTotalByRewardId(rewardId: String): Int
}
