/*
 * Holds a pair of optional coordinates that prints as "lat,lng" and is Parcelable. The
 * nullable-double helpers let a null coordinate survive the round trip.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.view.readNullableDouble
import com.evrovia.allpointsrewards.view.writeNullableDouble

data class LatLng(
    val lat: Double?,
    val lng: Double?
) : Parcelable {

    /**
     * Reads lat and then lng, matching the order used in writeToParcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readNullableDouble(), parcel.readNullableDouble()
    )

    /**
     * A null coordinate prints as the text null, so LatLng(1.5, null) gives "1.5,null".
     */
    override fun toString(): String {
        return "$lat,$lng"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeNullableDouble(lat)
        parcel.writeNullableDouble(lng)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LatLng> = object : Parcelable.Creator<LatLng> {
            override fun createFromParcel(parcel: Parcel): LatLng {
                return LatLng(parcel)
            }

            override fun newArray(size: Int): Array<LatLng?> {
                return arrayOfNulls(size)
            }
        }
    }
}
