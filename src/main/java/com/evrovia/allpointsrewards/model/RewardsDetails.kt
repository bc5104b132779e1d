/*
 * Carries a reward's optional id, more-info text and fine print between Android components as a
 * Parcel. CREATOR rebuilds instances through the Parcel constructor, so that constructor and
 * writeToParcel must handle the fields in the same order.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.view.readNullableDouble
import com.evrovia.allpointsrewards.view.writeNullableDouble

data class RewardsDetails(
        val id: Double?,
        val moreInfo: String?,
        val finePrint: String?
) : Parcelable {
    /**
     * Reads the fields in the order writeToParcel writes them; changing the order on only one side
     * shifts every later field.
     */
    constructor(source: Parcel) : this(
            source.readNullableDouble(),
            source.readString(),
            source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeNullableDouble(id)
        writeString(moreInfo)
        writeString(finePrint)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RewardsDetails> = object : Parcelable.Creator<RewardsDetails> {
            override fun createFromParcel(source: Parcel): RewardsDetails = RewardsDetails(source)
            override fun newArray(size: Int): Array<RewardsDetails?> = arrayOfNulls(size)
        }
    }
}
