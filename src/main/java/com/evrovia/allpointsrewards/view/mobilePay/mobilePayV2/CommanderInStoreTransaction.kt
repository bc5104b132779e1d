/*
 * Works like the at-pump parcel round trip but with no pump number: the authorization pair is
 * written first as a Serializable, then location, store, ziplineCard and mobileId as parcelables,
 * and CREATOR rebuilds the object through the Parcel constructor.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.model.CardData
import com.evrovia.allpointsrewards.model.Store

class CommanderInStoreTransaction(
    val authorization: Pair<String,String>,
    location: Location,
    store: Store,
    ziplineCard: CardData,
    mobileId: CardData

) : Transaction(location,store,ziplineCard,mobileId), Parcelable {

    /**
     * Must read in the same order writeToParcel writes; any missing parcelable fails at its !!
     * with a NullPointerException.
     */
    constructor(source: Parcel) : this(
        source.readSerializable() as Pair<String,String>,
        source.readParcelable(Location::class.java.classLoader)!!,
        source.readParcelable(Store::class.java.classLoader)!!,
        source.readParcelable(CardData::class.java.classLoader)!!,
        source.readParcelable(CardData::class.java.classLoader)!!
    ) {
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeSerializable(authorization)
        dest.writeParcelable(location,0)
        dest.writeParcelable(store,0)
        dest.writeParcelable(ziplineCard,0)
        dest.writeParcelable(mobileId,0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CommanderInStoreTransaction> = object : Parcelable.Creator<CommanderInStoreTransaction> {
            // Android hands this a parcel made by writeToParcel, so the read and write orders have
            // to change together.
            override fun createFromParcel(source: Parcel): CommanderInStoreTransaction {
                return CommanderInStoreTransaction(source)
            }

            override fun newArray(size: Int): Array<CommanderInStoreTransaction?> {
                return arrayOfNulls(size)
            }
        }
    }

}
