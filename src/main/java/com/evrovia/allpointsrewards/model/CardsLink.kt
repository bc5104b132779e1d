/*
 * Label and URL pair that can be passed between Android components through a Parcel; the Parcel
 * constructor reads the two strings back in the same order writeToParcel writes them.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable

data class CardsLink(
    val label: String?,
    val url: String?)

    : Parcelable {

    /**
     * Reads label, then url; changing the order here or in writeToParcel would swap the two
     * fields.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString()
    )

    companion object {
        // @JvmField exposes CREATOR as the static field Android looks up to rebuild the object.
        @JvmField
        val CREATOR = object : Parcelable.Creator<CardsLink> {
            override fun createFromParcel(source: Parcel): CardsLink = CardsLink(source)
            override fun newArray(size: Int) = arrayOfNulls<CardsLink>(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(label)
        writeString(url)
    }
}
