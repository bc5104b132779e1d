package com.evrovia.allpointsrewards.model

import java.util.ArrayList

/**
 * No defaults: every argument must be passed. The Boolean flags are nullable, so absent differs
 * from false.
 */
data class RewardSummaryResponse(
	override val ErrorCode: String?,
	override val ErrorMessage: String?,
	val DefaultTags: DefaultTags?,
	val RewardSummary: ArrayList<RewardSummary?>?,
	val IsLoyaltyProgramPresent: Boolean?,
	val IsLoyaltyIDAdded: Boolean?
) : OniErrorInterface
