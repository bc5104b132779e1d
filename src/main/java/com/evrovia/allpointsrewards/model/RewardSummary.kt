package com.evrovia.allpointsrewards.model

import h.b.c.y.c

/**
 * Both the list and its entries may be null. isParsed defaults to false and earnedRewardCount to 0
 * when not supplied.
 */
data class RewardSummary(

	@c("Info")
	val rewardInfo: List<RewardInfo?>? = null,

	@c("LoyaltyRFID")
	val loyaltyRFID: String? = null,

	@c("RetailerId")
	val retailerId: String? = null,

	@c("Parsed")
	val isParsed: Boolean = false,

	@c("RetailerName")
	val retailerName: String? = null,

	@c("TagImageURL")
	val tagImageURL: String? = null,

	@c("EarnedRewardCount")
	val earnedRewardCount: Int = 0
)
