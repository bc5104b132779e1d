/*
 * Room row of a reward's progress, holding a title plus progress and max counts, keyed by
 * reward_id.
 */
package com.evrovia.allpointsrewards.model.dashboard

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "dashboard_reward_status_progress")
public data class RewardStatusProgressEntity(@PrimaryKey @ColumnInfo(name = "reward_id") var rewardId:String="",var title:String,var progress:Int,var max:Int)
