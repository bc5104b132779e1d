/*
 * Carries one retailer's reward summary, read from JSON by Gson.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

/**
 * Since every parameter has a default, a missing Parsed or EarnedRewardCount key leaves false or
 * 0, while the Info list and each of its entries may be null.
 */
data class RewardSummary(

	@SerializedName("Info")
	val rewardInfo: List<RewardInfo?>? = null,

	@SerializedName("LoyaltyRFID")
	val loyaltyRFID: String? = null,

	@SerializedName("RetailerId")
	val retailerId: String? = null,

	@SerializedName("Parsed")
	val isParsed: Boolean = false,

	@SerializedName("RetailerName")
	val retailerName: String? = null,

	@SerializedName("TagImageURL")
	val tagImageURL: String? = null,

	@SerializedName("EarnedRewardCount")
	val earnedRewardCount: Int = 0
)
