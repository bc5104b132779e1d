/*
 * Carries an at-pump payment through Android parcels: a pump number and a pair of authorization
 * strings sit on top of the location, store and two cards held by Transaction. writeToParcel and
 * the Parcel constructor must keep the same field order, and CREATOR is what Android calls to
 * rebuild the object.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.model.CardData
import com.evrovia.allpointsrewards.model.Store

class CommanderAtPumpTransaction(val pumpNumber: Int,
                                 val authorization : Pair<String,String>,
                                 location: Location,
                                 store: Store,
                                 ziplineCard: CardData,
                                 mobileId: CardData
                                 ) : Transaction(location,store,ziplineCard,mobileId), Parcelable {
    /**
     * Reads in exactly the order writeToParcel writes: pump int, serialized pair, then location,
     * store, ziplineCard and mobileId; a null parcelable throws at its !!.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readSerializable() as Pair<String,String>,
        source.readParcelable(Location::class.java.classLoader)!!,
        source.readParcelable(Store::class.java.classLoader)!!,
        source.readParcelable(CardData::class.java.classLoader)!!,
        source.readParcelable(CardData::class.java.classLoader)!!
    ) {
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(pumpNumber)
        // The Pair goes in as a Serializable, which kotlin.Pair implements.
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
        val CREATOR: Parcelable.Creator<CommanderAtPumpTransaction> = object : Parcelable.Creator<CommanderAtPumpTransaction> {
            override fun createFromParcel(source: Parcel): CommanderAtPumpTransaction {
                return CommanderAtPumpTransaction(source)
            }

            override fun newArray(size: Int): Array<CommanderAtPumpTransaction?> {
                return arrayOfNulls(size)
            }
        }
    }

}
