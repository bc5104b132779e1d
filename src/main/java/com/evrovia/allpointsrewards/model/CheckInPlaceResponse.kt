package com.evrovia.allpointsrewards.model

/**
 * errorCode and errorMessage implement OniErrorInterface. Every field is nullable, so any
 * field absent from the reply is null.
 */
data class CheckInPlaceResponse(
        val checkInMessage: String?,
        val secondsToNextCheckIn: Int?,
        val rewardPoints: Int?,
        override val errorCode: String?,
        override val errorMessage: String?,
        val infoId: String?,
        val leftButtonText: String?,
        val messageHeader: String?,
        val rightButtonText: String?,
        val placeId: String?,
        val redirectionScreen: Int?,
        val placeName: String?,
        val rewardInfo: CheckinRewardInfo?,
        val earnedRewards: List<EarnedRewards>?,
        val programRetailerName: String?
) : OniErrorInterface
