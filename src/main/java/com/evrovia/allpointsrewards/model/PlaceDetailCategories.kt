package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable

data class PlaceDetailCategories(
        val Name: String?,
        val Information: String?,
        val ImageUrl: String?,
        val GroupId: String?
) : Parcelable {
    /**
     * Must read the four strings in the same order writeToParcel writes them, or the fields swap.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString()
    )

    override fun describeContents() = 0

    /**
     * Any change in field order or count here must be made in the Parcel constructor too.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(Name)
        writeString(Information)
        writeString(ImageUrl)
        writeString(GroupId)
    }

    companion object {
        /**
         * Android looks up CREATOR as a static field by name, which is why it needs JvmField.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PlaceDetailCategories> = object : Parcelable.Creator<PlaceDetailCategories> {
            override fun createFromParcel(source: Parcel): PlaceDetailCategories = PlaceDetailCategories(source)
            override fun newArray(size: Int): Array<PlaceDetailCategories?> = arrayOfNulls(size)
        }
    }
}
