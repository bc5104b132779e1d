package com.evrovia.allpointsrewards.model

/**
 * Groups TransactionWithMaxRow queries; the report endpoint takes a single TransactionWithMaxRow,
 * not this wrapper.
 */
data class TransactionResultsWithMaxRow(
    val Querys: List<TransactionWithMaxRow>
)
