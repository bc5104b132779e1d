package com.evrovia.allpointsrewards.model

/**
 * One term of an autocomplete prediction and where it starts in the description.
 */
data class Terms(
    val offset: Int?,
    val value: String?
)
