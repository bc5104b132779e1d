package com.evrovia.allpointsrewards.model

/**
 * Reply to a cancel request; DisplayMessage is the text returned alongside Error.
 */
data class CancelCardTransactionResponse (
        val Error: Error,
        val DisplayMessage: String
)
