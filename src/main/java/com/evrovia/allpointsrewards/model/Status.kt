/*
 * Holds a text, url and type triple and lets Android pass it between components as a Parcelable.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable

data class Status(
    val text: String?,
    val url: String?,
    val type: String?
): Parcelable {
    /**
     * Must read in the order writeToParcel writes (text, url, type), or the fields get swapped.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(text)
        writeString(url)
        writeString(type)
    }

    companion object {
        /**
         * JvmField makes CREATOR the static field Android needs to rebuild instances.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Status> = object : Parcelable.Creator<Status> {
            override fun createFromParcel(source: Parcel): Status = Status(source)
            override fun newArray(size: Int): Array<Status?> = arrayOfNulls(size)
        }
    }
}
