/*
 * A place detail category that Gson reads from JSON and that passes between Android components as
 * a Parcelable. writeToParcel writes the four strings in field order, and the Parcel constructor
 * reads them back in that same order; CREATOR uses it to rebuild instances.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName
import android.os.Parcel
import android.os.Parcelable

data class PlaceDetailCategories(
        @SerializedName("Name") val name: String?,
        @SerializedName("Information") val information: String?,
        @SerializedName("ImageUrl") val imageUrl: String?,
        @SerializedName("GroupId") val groupId: String?
) : Parcelable {
    /**
     * These reads must follow writeToParcel's order; swapping two lines would put one field's
     * value into another.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(name)
        writeString(information)
        writeString(imageUrl)
        writeString(groupId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PlaceDetailCategories> = object : Parcelable.Creator<PlaceDetailCategories> {
            override fun createFromParcel(source: Parcel): PlaceDetailCategories = PlaceDetailCategories(source)
            override fun newArray(size: Int): Array<PlaceDetailCategories?> = arrayOfNulls(size)
        }
    }
}
