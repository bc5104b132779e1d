/*
 * Request body for CardsService.postCards; cardType may be null.
 */
package com.evrovia.allpointsrewards.model

data class CardsPostBody (
    val cardNumber: String,
    val cardType: String?
)
