package com.evrovia.allpointsrewards.model

/**
 * Request body for sign-in; property names are capitalised to match the JSON keys sent.
 */
data class AuthToken (
    val Email: String,
    val PIN: String,
    val MerchantID: String,
    val ReturnPseudoCardNumber: Boolean
)
