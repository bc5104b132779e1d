/*
 * Parcelable error block. Gson fills ID by its field name and fills message from the Message key.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName
import android.os.Parcel
import android.os.Parcelable

/**
 * The error block of every Zipline reply; ID 0 means no error.
 */
data class Error(val ID: Int, @SerializedName("Message") val message: String) : Parcelable {
    /**
     * Reads in write order. A null message in the parcel makes !! throw NullPointerException.
     */
    constructor(source: Parcel) : this(source.readInt(), source.readString()!!)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(ID)
        writeString(message)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Error> = object : Parcelable.Creator<Error> {
            override fun createFromParcel(source: Parcel): Error = Error(source)
            override fun newArray(size: Int): Array<Error?> = arrayOfNulls(size)
        }
    }
}
