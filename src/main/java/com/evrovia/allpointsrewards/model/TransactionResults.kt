package com.evrovia.allpointsrewards.model

/**
 * Request body for getTransactionResults; each entry in Querys asks about one transaction.
 */
data class TransactionResults (
    val Querys: List<Transaction>
)
