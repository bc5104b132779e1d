package com.evrovia.allpointsrewards.model

/**
 * Deals stays null when the response carries only error fields.
 */
data class DealsByCategoryResponse(
        override val ErrorCode: String? = null,
        override val ErrorMessage: String? = null,
        var Deals: List<DealDetailsResponse>? = null
) : OniErrorInterface
