/*
 * Makes a media entry, holding a type, an image URL and a YouTube ID, passable through Android
 * Parcels. writeToParcel writes the three strings in field order, and the Parcel constructor,
 * which CREATOR calls, reads them back in that same order.
 */
package com.evrovia.allpointsrewards.model.v2Service

import android.os.Parcel
import android.os.Parcelable

data class Media(
    val type: String?,
    val imageUrl: String?,
    val youTubeId: String?
) : Parcelable {
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(type)
        writeString(imageUrl)
        writeString(youTubeId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Media> = object : Parcelable.Creator<Media> {
            override fun createFromParcel(source: Parcel): Media = Media(source)
            override fun newArray(size: Int): Array<Media?> = arrayOfNulls(size)
        }
    }
}
