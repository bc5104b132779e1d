/*
 * Extends StaticData with latitude and longitude strings, both null when no location is passed.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

data class GetFeaturedDealsBody(@SerializedName("Latitude") val latitude: String? = null,
                                @SerializedName("Longitude") val longitude: String? = null): StaticData()
