package com.evrovia.allpointsrewards.model

/**
 * Place filter; coordinates stay strings and may be null.
 */
data class GetDealsByPlaceIdBody(val PlaceId: String?,
                                 val Latitude: String?,
                                 val Longitude: String?): StaticData()
