package com.evrovia.allpointsrewards.model

/** A geocode answer: its status ("OK", "ZERO_RESULTS", ...) and the results. */
data class AddressData(
    val status: String?,
    val results: List<Result>?
)
