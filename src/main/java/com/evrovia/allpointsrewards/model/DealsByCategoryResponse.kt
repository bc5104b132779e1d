/*
 * Gson model of the deals-by-category reply, holding the shared error fields and the deal list.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so an absent Deals key leaves deals null rather than empty.
 */
data class DealsByCategoryResponse(
        @SerializedName("ErrorCode") override val errorCode: String? = null,
        @SerializedName("ErrorMessage") override val errorMessage: String? = null,
        @SerializedName("Deals") var deals: List<DealDetailsResponse>? = null
) : OniErrorInterface
