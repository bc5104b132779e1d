package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable

data class DetailCategories(
    val Name: String?,
    val Information: String?,
    val ImageUrl: String?,
    val GroupId: String?
) : Parcelable {
    /**
     * Reads the four strings in constructor order; must mirror writeToParcel, since parcels carry
     * no field names.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString()
    )

    /**
     * Write order Name, Information, ImageUrl, GroupId is the order the parcel constructor reads.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(Name)
        writeString(Information)
        writeString(ImageUrl)
        writeString(GroupId)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DetailCategories> = object : Parcelable.Creator<DetailCategories> {
            override fun createFromParcel(source: Parcel): DetailCategories =
                DetailCategories(source)

            override fun newArray(size: Int): Array<DetailCategories?> =
                arrayOfNulls(size)
        }
    }
}
