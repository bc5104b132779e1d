package com.evrovia.allpointsrewards.model

/**
 * Request body for a store search within RangeMiles of the source coordinates.
 */
data class FindStores (
    val MerchantID: String,
    val RangeMiles: Double,
    val SourceLatitude: Double,
    val SourceLongitude: Double
)
