/*
 * Fine print and extra information for a claim, carried as two nullable strings through a Parcel.
 * Both are written and read in the same fixed order.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable

data class ClaimDetails(
        val finePrint: String?,
        val moreInfo: String?
) : Parcelable {
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString()
    )

    /**
     * The parcel parameter is nullable. When it is null, the safe calls write nothing.
     */
    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel?.writeString(finePrint)
        parcel?.writeString(moreInfo)
    }
    override fun describeContents() = 0
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ClaimDetails> = object : Parcelable.Creator<ClaimDetails> {
            override fun createFromParcel(source: Parcel): ClaimDetails = ClaimDetails(source)
            override fun newArray(size: Int): Array<ClaimDetails?> = arrayOfNulls(size)
        }
    }
}
