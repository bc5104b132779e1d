package com.evrovia.allpointsrewards.model

/**
 * Coordinates default to null, allowing a request without a location.
 */
data class GetFeaturedDealsBody(val Latitude: String? = null,
                                val Longitude: String? = null): StaticData()
