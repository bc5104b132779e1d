package com.evrovia.allpointsrewards.model

/**
 * Places may be null when the response carries only an error.
 */
data class PlacesNearByResponse(
        val Places: List<CheckInPlace>?,
        val CityCenter: String?,
        override val ErrorMessage: String?,
        override val ErrorCode: String?
) : OniErrorInterface
