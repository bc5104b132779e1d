package com.evrovia.allpointsrewards.model

/**
 * Unlike the other responses, the error fields are var and can be reassigned after parsing.
 */
class DealsResponse(
        override var ErrorCode: String? = null,
        override var ErrorMessage: String? = null,
        val Deals: List<DealDetailsResponse>? = null
) : OniErrorInterface
