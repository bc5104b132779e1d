/*
 * Holds three tag image URLs and a total reward count, filled from JSON through Gson's
 * SerializedName keys or rebuilt from a Parcel; the property initialisers read the Parcel in
 * declaration order and CREATOR calls the constructor to recreate an instance.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class DefaultTags(source: Parcel) : Parcelable {
    @SerializedName("TagImageURL1") var tagImageURL1: String? = source.readString()
    @SerializedName("TagImageURL2") var tagImageURL2: String? = source.readString()
    @SerializedName("TagImageURL3") var tagImageURL3: String? = source.readString()
    @SerializedName("TotalRewardCount") var totalRewardCount: Int = source.readInt()

    /**
     * The write order must match the initialisers' read order; reordering either side shifts
     * values into the wrong fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(tagImageURL1)
        dest.writeString(tagImageURL2)
        dest.writeString(tagImageURL3)
        dest.writeInt(totalRewardCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DefaultTags> = object : Parcelable.Creator<DefaultTags> {
            override fun createFromParcel(source: Parcel): DefaultTags {
                return DefaultTags(source)
            }

            override fun newArray(size: Int): Array<DefaultTags?> {
                return arrayOfNulls(size)
            }
        }
    }
}
