/*
 * Holds one media entry (label, type, url, remote key) of a catalog reward item and carries it
 * across a Parcel. It is written and read as four nullable strings in declaration order, and
 * CatalogRewardItem uses its CREATOR to rebuild its media array.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable

data class CatalogRewardMedia(
    val label: String?,
    val type: String?,
    val url: String?,
    val remoteKey: String?,
) : Parcelable {
    /**
     * The reads follow the order used in writeToParcel, since the values are read by position.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
    )

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CatalogRewardMedia> = object : Parcelable.Creator<CatalogRewardMedia> {
            override fun createFromParcel(source: Parcel) = CatalogRewardMedia(source)
            override fun newArray(size: Int) = arrayOfNulls<CatalogRewardMedia>(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(label)
        dest.writeString(type)
        dest.writeString(url)
        dest.writeString(remoteKey)
    }

    override fun describeContents(): Int {
        return 0
    }
}
