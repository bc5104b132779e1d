/*
 * Maps one reward from the service's JSON onto Kotlin properties, each bound to a capitalized key
 * through Gson's SerializedName.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

/**
 * All eleven properties are nullable Strings defaulting to null, so callers must handle a key that
 * is absent or null.
 */
data class RewardItem(
    @SerializedName("EarnedRewardId") val earnedRewardId: String? = null,
    @SerializedName("RewardId") val rewardId: String? = null,
    @SerializedName("RewardOffer") val rewardOffer: String? = null,
    @SerializedName("RewardTitle") val rewardTitle: String? = null,
    @SerializedName("RewardTypeId") val rewardTypeId: String? = null,
    @SerializedName("EarnStatus") val earnStatus: String? = null,
    @SerializedName("EarnStatusMessage") val earnStatusMessage: String? = null,
    @SerializedName("RewardTypeName") val rewardTypeName: String? = null,
    @SerializedName("RewardImage") val rewardImage: String? = null,
    @SerializedName("LoyaltyConsumerId") val loyaltyConsumerId: String? = null,
    @SerializedName("Service") val service: String? = null,
)
