package com.evrovia.allpointsrewards.model

/**
 * Deal identifier plus retailer name; coordinates are nullable strings.
 */
data class GetPlacesByDealIdBody(val DealId: String?,
                                 val PartnerRetailerName: String?,
                                 val Latitude: String?,
                                 val Longitude: String?): StaticData()
