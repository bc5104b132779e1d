/*
 * Gson-mapped request body carrying a merchant ID and a search radius in miles around a source
 * latitude and longitude.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

data class FindStores (
    @SerializedName("MerchantID") val merchantID: String,
    @SerializedName("RangeMiles") val rangeMiles: Double,
    @SerializedName("SourceLatitude") val sourceLatitude: Double,
    @SerializedName("SourceLongitude") val sourceLongitude: Double
)
