package com.evrovia.allpointsrewards.model

/**
 * Category filter; a null location leaves the coordinate fields unset.
 */
data class GetDealsByCategoryBody(val CategoryId: String?,
                                  val Latitude: String?,
                                  val Longitude: String?): StaticData()
