/*
 * Carries a category id and coordinates as nullable strings that Gson writes under the capitalized
 * keys, extending StaticData.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

data class GetDealsByCategoryBody(@SerializedName("CategoryId") val categoryId: String?,
                                  @SerializedName("Latitude") val latitude: String?,
                                  @SerializedName("Longitude") val longitude: String?): StaticData()
