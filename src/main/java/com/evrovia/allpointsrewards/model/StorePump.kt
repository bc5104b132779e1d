/*
 * Pump request part that Gson serializes under PumpID, StoreID and StoreCode and that can also
 * travel in a Parcel.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName
import android.os.Parcel
import android.os.Parcelable

/**
 * The pump of a store, as sent to activate or cancel it.
 */
data class StorePump(
    @SerializedName("PumpID") val pumpID: Int,
    @SerializedName("StoreID") val storeID: String,
    @SerializedName("StoreCode") val storeCode: String
) : Parcelable {
    /**
     * Reads the int, then the two strings, in the order writeToParcel writes them. A null string
     * makes !! throw NullPointerException.
     */
    constructor(source: Parcel) : this(source.readInt(), source.readString()!!, source.readString()!!)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(pumpID)
        writeString(storeID)
        writeString(storeCode)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StorePump> = object : Parcelable.Creator<StorePump> {
            override fun createFromParcel(source: Parcel): StorePump = StorePump(source)
            override fun newArray(size: Int): Array<StorePump?> = arrayOfNulls(size)
        }
    }
}
