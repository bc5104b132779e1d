package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

/**
 * Unlike the other responses, the error fields are var and can be reassigned after parsing.
 */
class DealsResponse(
        @SerializedName("ErrorCode") override var errorCode: String? = null,
        @SerializedName("ErrorMessage") override var errorMessage: String? = null,
        @SerializedName("Deals") val deals: List<DealDetailsResponse>? = null
) : OniErrorInterface

/** GetFavoriteDeals and GetFeaturedDeals answer in the same shape as the other deal lists. */
typealias FavoriteDealsResponse = DealsResponse
typealias FeaturedDealsResponse = DealsResponse
