/*
 * A Transaction that can travel in a Parcel, carrying a location, a store, a card and a mobile id.
 * writeToParcel writes the four objects in a fixed order, and the Parcel constructor reads them
 * back in that same order; Android reaches that constructor through the CREATOR field.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.model.CardData
import com.evrovia.allpointsrewards.model.Store

class MrdInStoreTransaction(location: Location,
                            store: Store,
                            ziplineCard: CardData,
                            mobileId: CardData)
    : Transaction(location, store, ziplineCard, mobileId), Parcelable {

    /**
     * Reads must follow the order used in writeToParcel; a null read throws through the non-null
     * assertions.
     */
    constructor(source: Parcel) : this(
    source.readParcelable<Location>(Location::class.java.classLoader)!!,
    source.readParcelable<Store>(Store::class.java.classLoader)!!,
    source.readParcelable<CardData>(CardData::class.java.classLoader)!!,
    source.readParcelable<CardData>(CardData::class.java.classLoader)!!
    )

    /**
     * Nested objects are written with flags 0, and the trailing Unit makes the with block return
     * Unit as the override needs.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeParcelable(location, 0)
        writeParcelable(store, 0)
        writeParcelable(ziplineCard, 0)
        writeParcelable(mobileId, 0)
        Unit
    }

    override fun describeContents() = 0

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Android looks for a
         * Parcelable creator.
         */
        @JvmField
        val CREATOR : Parcelable.Creator<MrdInStoreTransaction> = object : Parcelable.Creator<MrdInStoreTransaction> {
            override fun createFromParcel(source: Parcel): MrdInStoreTransaction =
                    MrdInStoreTransaction(source)
            override fun newArray(size: Int): Array<MrdInStoreTransaction?> = arrayOfNulls(size)
        }
    }

}
