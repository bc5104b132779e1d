/*
 * Optional coordinate strings default to null, so this body can be built without a location; it
 * extends StaticData.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

data class GetFavoriteDealsBody(@SerializedName("Latitude") val latitude: String? = null,
                                @SerializedName("Longitude") val longitude: String? = null): StaticData()
