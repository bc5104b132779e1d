/*
 * Holds the reward-summary response: the OniErrorInterface error fields, default tags,
 * per-retailer summaries and two loyalty flags.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * All fields are nullable, the two Boolean flags included, so null must be handled separately from
 * false.
 */
data class RewardSummaryResponse(
	@SerializedName("ErrorCode") override val errorCode: String?,
	@SerializedName("ErrorMessage") override val errorMessage: String?,
	@SerializedName("DefaultTags") val defaultTags: DefaultTags?,
	@SerializedName("RewardSummary") val rewardSummary: ArrayList<RewardSummary?>?,
	@SerializedName("IsLoyaltyProgramPresent") val isLoyaltyProgramPresent: Boolean?,
	@SerializedName("IsLoyaltyIDAdded") val isLoyaltyIDAdded: Boolean?
) : OniErrorInterface
