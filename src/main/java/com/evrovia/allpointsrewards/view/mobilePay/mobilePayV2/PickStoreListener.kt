/*
 * Callback telling the host which store, transaction type and optional dispenser index the user
 * picked.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import com.evrovia.allpointsrewards.model.PayTransactionType
import com.evrovia.allpointsrewards.model.Store

interface PickStoreListener {
    fun storeSelected(store: Store, payTransactionType: PayTransactionType, dispenserIndex: Int?)
}
