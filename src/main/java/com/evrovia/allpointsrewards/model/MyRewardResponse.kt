/*
 * Reward list response; via OniErrorInterface, getOniErrorSingle fails it when ErrorCode is set
 * and not "False", or when ErrorMessage isn't blank.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

data class MyRewardResponse(
        @SerializedName("RewardItems") val rewardItems: List<RewardItem>?,
        @SerializedName("ErrorCode") override val errorCode: String?,
        @SerializedName("ErrorMessage") override val errorMessage: String?
) : OniErrorInterface
