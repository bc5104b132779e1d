/*
 * Request body holding the card number sent by CardsService.putCard.
 */
package com.evrovia.allpointsrewards.model

data class CardReplaceBody(val cardNumber: String)
