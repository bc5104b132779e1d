/*
 * Carries a category's name, information text, image URL and group id, parsed from JSON by
 * SerializedName keys and passed between Android components as a Parcelable.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName
import android.os.Parcel
import android.os.Parcelable

data class DetailCategories(
    @SerializedName("Name") val name: String?,
    @SerializedName("Information") val information: String?,
    @SerializedName("ImageUrl") val imageUrl: String?,
    @SerializedName("GroupId") val groupId: String?
) : Parcelable {
    /**
     * Reads the four strings in the same order writeToParcel writes them; a mismatch would swap
     * fields, such as name and information.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(name)
        writeString(information)
        writeString(imageUrl)
        writeString(groupId)
    }

    /**
     * Zero means the contents hold no special objects such as file descriptors.
     */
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
