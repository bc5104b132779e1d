/*
 * Reward reply nested three levels deep: RewardListType holds a type name and a RewardList, which
 * holds the RewardItem list. Every level is nullable.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

/**
 * Rewards of one place, grouped by reward type.
 */
data class RewardListResponse(
    @SerializedName("RewardType") val rewardType: List<RewardListType?>?,
    @SerializedName("ErrorCode") override val errorCode: String?,
    @SerializedName("ErrorMessage") override val errorMessage: String?
) : OniErrorInterface

data class RewardListType(
    @SerializedName("TypeName") val typeName: String?,
    @SerializedName("RewardList") val rewardList: RewardList?
)

data class RewardList(@SerializedName("Reward") val reward: List<RewardItem?>?)
