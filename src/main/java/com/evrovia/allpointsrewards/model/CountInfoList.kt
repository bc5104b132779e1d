/*
 * Holds one JSON item with six capitalized keys; Gson leaves any missing key's field null.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

/**
 * Count is kept as a String while IncrValue is a Double, so combining them needs a conversion.
 */
data class CountInfoList(
    @SerializedName("Count") val count: String?,
    @SerializedName("Text") val text: String?,
    @SerializedName("ImageIconUrl") val imageIconUrl: String?,
    @SerializedName("DisplayType") val displayType: String?,
    @SerializedName("Key") val key: String?,
    @SerializedName("IncrValue") val incrValue: Double?
)
