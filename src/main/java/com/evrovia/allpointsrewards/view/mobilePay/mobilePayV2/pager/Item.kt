/*
 * Pairs a transaction type with a selection flag that can be changed.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.pager

import com.evrovia.allpointsrewards.model.PayTransactionType

data class Item(val transactionType: PayTransactionType, var isSelected: Boolean)
