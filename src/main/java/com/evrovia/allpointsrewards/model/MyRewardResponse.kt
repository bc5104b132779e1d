package com.evrovia.allpointsrewards.model

/**
 * RewardItems may be null when the response carries only an error.
 */
data class MyRewardResponse(
        val RewardItems: List<RewardItem>?,
        override val ErrorCode: String?,
        override val ErrorMessage: String?
) : OniErrorInterface
