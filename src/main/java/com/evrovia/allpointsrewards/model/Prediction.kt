/*
 * Holds one prediction record; every field is nullable, so any of them may be absent.
 */
package com.evrovia.allpointsrewards.model

data class Prediction(
    val description: String?,
    val reference: String?,
    val terms: List<Terms>?,
    val types: List<String>?,
    val matched_substrings: List<MatchedSubstrings>?
)
