/*
 * Parcelable transaction for the in-store RLM case. Besides the authorization pair and the fields
 * kept by Transaction, it carries the pseudo card number. It rebuilds itself from a Parcel through
 * CREATOR.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.model.CardData
import com.evrovia.allpointsrewards.model.PseudoCardNumber
import com.evrovia.allpointsrewards.model.Store

/**
 * RLM in-store transaction: the cashier scans the pseudo card number.
 */
class RlmInStoreTransaction(
    val authorization: Pair<String, String>,
    val pseudoCardNumber: PseudoCardNumber,
    location: Location,
    store: Store,
    ziplineCard: CardData,
    mobileId: CardData
) : Transaction(location, store, ziplineCard, mobileId) {

    /**
     * Must read in the same order writeToParcel writes: pair, pseudo card number, location, store,
     * ziplineCard, mobileId. Each !! turns a missing parcelable into an immediate exception
     * instead of a null field.
     */
    constructor(source: Parcel) : this(
        source.readSerializable() as Pair<String, String>,
        source.readParcelable(PseudoCardNumber::class.java.classLoader)!!,
        source.readParcelable(Location::class.java.classLoader)!!,
        source.readParcelable(Store::class.java.classLoader)!!,
        source.readParcelable(CardData::class.java.classLoader)!!,
        source.readParcelable(CardData::class.java.classLoader)!!
    )

    /**
     * The flags argument is ignored, and every nested parcelable is written with flags 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeSerializable(authorization)
        dest.writeParcelable(pseudoCardNumber, 0)
        dest.writeParcelable(location, 0)
        dest.writeParcelable(store, 0)
        dest.writeParcelable(ziplineCard, 0)
        dest.writeParcelable(mobileId, 0)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RlmInStoreTransaction> = object : Parcelable.Creator<RlmInStoreTransaction> {
            override fun createFromParcel(source: Parcel) = RlmInStoreTransaction(source)
            override fun newArray(size: Int): Array<RlmInStoreTransaction?> = arrayOfNulls(size)
        }
    }
}
