/*
 * Holds a claim's location, its accuracy and an optional earned-reward id.
 */
package com.evrovia.allpointsrewards.model

data class ClaimsPostBody(val latitude: String?, val longitude: String?, val accuracy: String?, val rewardEarnedId: String? = null)
