package com.evrovia.allpointsrewards.model

/**
 * IsDeviceWithinStoreRadius is nullable; a failed call may carry only ErrorCode and ErrorMessage.
 */
data class IsDeviceWithinStoreRadiusResponse(
    val IsDeviceWithinStoreRadius: Boolean?,
    override val ErrorCode: String?,
    override val ErrorMessage: String?
) : OniErrorInterface
