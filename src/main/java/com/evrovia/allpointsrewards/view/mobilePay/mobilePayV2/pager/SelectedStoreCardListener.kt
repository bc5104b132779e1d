/*
 * Tells a host which store card, transaction type and optional pump number the user chose.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.pager

import com.evrovia.allpointsrewards.model.PayTransactionType

interface SelectedStoreCardListener{

  fun storeCardSelected(storeCard: StoreCard, payTransactionType: PayTransactionType, selectedPump: Int?)

}
