/*
 * Parcelable coordinate pair: writeToParcel writes latitude then longitude through the
 * nullable-double helpers, and the Parcel constructor, called by CREATOR, reads them back in that
 * same order, so a missing coordinate stays null.
 */
package com.evrovia.allpointsrewards.model.v2Service

import android.os.Parcel
import android.os.Parcelable

import com.evrovia.allpointsrewards.view.readNullableDouble
import com.evrovia.allpointsrewards.view.writeNullableDouble

data class Location(
    val latitude: Double?,
    val longitude: Double?
) : Parcelable {
    /**
     * Order must match writeToParcel: latitude first.
     */
    constructor(source: Parcel) : this(
        source.readNullableDouble(),
        source.readNullableDouble()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeNullableDouble(latitude)
        writeNullableDouble(longitude)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Location> = object : Parcelable.Creator<Location> {
            override fun createFromParcel(source: Parcel): Location = Location(source)
            override fun newArray(size: Int): Array<Location?> = arrayOfNulls(size)
        }
    }
}
