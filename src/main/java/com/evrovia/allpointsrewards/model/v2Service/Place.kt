/*
 * Makes a place record passable through Android Parcels. writeToParcel writes the eight fields in
 * declaration order, and the Parcel constructor reads them back in exactly that order. The
 * nullable Int and Boolean fields go through the project's paired helpers, and location is written
 * as a nested Parcelable.
 */
package com.evrovia.allpointsrewards.model.v2Service

import android.os.Parcel
import android.os.Parcelable

import com.evrovia.allpointsrewards.view.readNullableBoolean
import com.evrovia.allpointsrewards.view.readNullableInteger
import com.evrovia.allpointsrewards.view.writeNullableBoolean
import com.evrovia.allpointsrewards.view.writeNullableInteger

data class Place(
    val id: Int?,
    val name: String?,
    val image: String?,
    val fuelIcon: String?,
    val location: Location?,
    val status: String?,
    val retailerId: Int?,
    val supportsMobileId: Boolean?
) : Parcelable {
    /**
     * Each read must mirror writeToParcel one to one; adding, removing or reordering a field on
     * only one side shifts every later read onto the wrong data.
     */
    constructor(source: Parcel) : this(
        source.readNullableInteger(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readParcelable<Location>(Location::class.java.classLoader),
        source.readString(),
        source.readNullableInteger(),
        source.readNullableBoolean()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeNullableInteger(id)
        writeString(name)
        writeString(image)
        writeString(fuelIcon)
        // Location is written along with its class name, so readParcelable needs Location's class
        // loader to rebuild it. A null location comes back as null.
        writeParcelable(location, 0)
        writeString(status)
        writeNullableInteger(retailerId)
        writeNullableBoolean(supportsMobileId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Place> = object : Parcelable.Creator<Place> {
            override fun createFromParcel(source: Parcel): Place = Place(source)
            override fun newArray(size: Int): Array<Place?> = arrayOfNulls(size)
        }
    }
}
