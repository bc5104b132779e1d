package com.evrovia.allpointsrewards.model

/**
 * IsDeviceWithinStoreRadius defaults to false when the response omits it.
 */
data class DealClaimability(
        override val ErrorCode: String? = null,
        override val ErrorMessage: String? = null,
        var IsDeviceWithinStoreRadius: Boolean? = false
) : OniErrorInterface
