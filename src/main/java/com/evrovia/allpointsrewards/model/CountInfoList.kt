package com.evrovia.allpointsrewards.model

/**
 * Every field is nullable; Count is a String while IncrValue is a Double, so callers must handle
 * both.
 */
data class CountInfoList(
    val Count: String?,
    val Text: String?,
    val ImageIconUrl: String?,
    val DisplayType: String?,
    val Key: String?,
    val IncrValue: Double?
)
