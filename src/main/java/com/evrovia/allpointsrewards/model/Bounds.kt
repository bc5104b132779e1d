/*
 * Parcelable pair of optional corner points, where writeToParcel and the Parcel constructor must
 * keep the same northeast-then-southwest order because a parcel is read back by position.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable

data class Bounds(
        val northeast: LatLng?,
        val southwest: LatLng?
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeParcelable(northeast, 0)
        writeParcelable(southwest, 0)
    }

    override fun describeContents() = 0

    /**
     * readParcelable returns null for a corner written as null, which the nullable fields accept,
     * and LatLng's class loader is passed so the nested type can be rebuilt.
     */
    constructor(source: Parcel) : this(
            source.readParcelable<LatLng>(LatLng::class.java.classLoader),
            source.readParcelable<LatLng>(LatLng::class.java.classLoader)
    )

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Bounds> = object : Parcelable.Creator<Bounds> {
            override fun createFromParcel(source: Parcel): Bounds = Bounds(source)
            override fun newArray(size: Int): Array<Bounds?> = arrayOfNulls(size)
        }
    }
}
