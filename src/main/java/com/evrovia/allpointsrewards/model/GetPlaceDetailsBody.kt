package com.evrovia.allpointsrewards.model

/**
 * Three optional identifiers; any may be null when unknown.
 */
data class GetPlaceDetailsBody(val PlaceId: String?,
                               val GooglePlaceId: String?,
                               val GooglePlaceReferenceId: String?): StaticData()
