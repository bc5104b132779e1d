/*
 * Describes one optional piece of reward content, with a content type, URL and video id. Gson
 * parses it from JSON, and it is passed between Android components as a Parcelable.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName
import android.os.Parcel
import android.os.Parcelable

data class RewardContents ( @SerializedName("ContentType") val contentType : String?,
    @SerializedName("Url") val url : String?,
    @SerializedName("VideoUniqueId") val videoUniqueId : String?) : Parcelable {

    /**
     * Reads the three strings in the same order writeToParcel writes them; a null field comes back
     * as null, because readString and writeString both accept null.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString()
    )

    override fun describeContents() =0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(contentType)
        writeString(url)
        writeString(videoUniqueId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RewardContents> = object : Parcelable.Creator<RewardContents> {
            override fun createFromParcel(source: Parcel): RewardContents = RewardContents(source)
            override fun newArray(size: Int): Array<RewardContents?> = arrayOfNulls(size)
        }
    }
}
