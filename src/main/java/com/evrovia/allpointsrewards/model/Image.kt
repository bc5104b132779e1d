/*
 * Carries an image's label, type, URL and remote key and implements Parcelable, so CREATOR can
 * rebuild it from a Parcel through the secondary constructor.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Entity class for Image
 */
data class Image(

        val label: String?,

        val type: String?,

        val url: String?,

        val remoteKey: String?

) : Parcelable {

    /**
     * Must read the four strings in the same order writeToParcel writes them, or values land in
     * the wrong properties.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel?, i: Int) {
        parcel?.writeString(label)
        parcel?.writeString(type)
        parcel?.writeString(url)
        parcel?.writeString(remoteKey)
    }

    companion object {

        /**
         * JvmField exposes CREATOR as a static field, which Android looks up by name when
         * unparcelling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Image> = object : Parcelable.Creator<Image> {

            override fun createFromParcel(source: Parcel): Image {
                return Image(source)
            }

            override fun newArray(i: Int): Array<Image?> {
                return arrayOfNulls(i)
            }
        }
    }
}
