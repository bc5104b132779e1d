package com.evrovia.allpointsrewards.model

/**
 * Stores may be null, so callers must handle a missing list separately from an empty one.
 */
data class FindStoresResponse(val Error: Error, val Stores: List<Store>?)
