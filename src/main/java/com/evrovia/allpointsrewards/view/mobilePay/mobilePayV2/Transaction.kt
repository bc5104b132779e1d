package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import android.location.Location
import android.os.Parcelable
import com.evrovia.allpointsrewards.model.CardData
import com.evrovia.allpointsrewards.model.Store

/**
 * What every mobile pay transaction carries: where it was made, the store and the two cards.
 */
abstract class Transaction(
    val location: Location,
    val store: Store,
    val ziplineCard: CardData,
    val mobileId: CardData
) : Parcelable
