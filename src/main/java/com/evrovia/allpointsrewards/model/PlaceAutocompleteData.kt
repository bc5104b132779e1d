/*
 * Plain holder of an autocomplete status and a nullable Prediction list.
 */
package com.evrovia.allpointsrewards.model

data class PlaceAutocompleteData(
        val status: String?,
        val predictions: List<Prediction>?
)
