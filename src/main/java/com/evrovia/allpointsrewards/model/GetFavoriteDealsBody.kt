package com.evrovia.allpointsrewards.model

/**
 * Both coordinates default to null, so callers can omit location entirely.
 */
data class GetFavoriteDealsBody(val Latitude: String? = null,
                                val Longitude: String? = null): StaticData()
