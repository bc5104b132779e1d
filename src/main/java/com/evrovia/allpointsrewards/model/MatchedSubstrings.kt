/*
 * Holds an optional offset and length, both nullable Ints.
 */
package com.evrovia.allpointsrewards.model

data class MatchedSubstrings(
    val offset: Int?,
    val length: Int?
)
