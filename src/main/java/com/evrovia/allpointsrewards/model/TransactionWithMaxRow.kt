package com.evrovia.allpointsrewards.model

/**
 * Request body for getTransactionReport; MaxRows is sent as a string.
 */
data class TransactionWithMaxRow(
    val SessionID: String,
    val Token: String,
    val MaxRows: String
)
