/*
 * Room row of a reward's total: a title and an integer total, keyed by reward_id.
 */
package com.evrovia.allpointsrewards.model.dashboard

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "dashboard_reward_status_total")
public data class RewardStatusTotalEntity(@PrimaryKey @ColumnInfo(name = "reward_id") var rewardId:String="",var title:String,var total:Int)
