/*
 * Holds a deal id, a partner retailer name and coordinates, all nullable strings that Gson writes
 * under capitalized keys, and extends StaticData.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

data class GetPlacesByDealIdBody(@SerializedName("DealId") val dealId: String?,
                                 @SerializedName("PartnerRetailerName") val partnerRetailerName: String?,
                                 @SerializedName("Latitude") val latitude: String?,
                                 @SerializedName("Longitude") val longitude: String?): StaticData()
