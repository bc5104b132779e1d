package com.evrovia.allpointsrewards.model

/**
 * Sign-in reply; PseudoCardNumber may be null, other fields are non-null types.
 */
data class AuthTokenResponse(
        val Error: Error,
        val MerchantID: String,
        val SessionID: String,
        val Token: String,
        val PseudoCardNumber: PseudoCardNumber?
)
