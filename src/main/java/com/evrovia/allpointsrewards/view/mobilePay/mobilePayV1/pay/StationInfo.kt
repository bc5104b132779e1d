/*
 * Parcelable holder for one station's name, address, city, coordinates, phone, hours and an
 * optional android Location. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, so the two must change together, or values shift into the wrong
 * fields. CREATOR is exposed through @JvmField as the static field the Parcelable framework looks
 * up.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay

import android.location.Location
import android.os.Parcel
import android.os.Parcelable

class StationInfo(
        var name: String?,
        var address: String?,
        var city: String?,
        var latitude: Double,
        var longitude: Double,
        var phone: String?,
        var hours: String?,
        var location: Location?
) : Parcelable {

    /**
     * Order must match writeToParcel: three strings, two doubles, two strings, then the Location.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readDouble(),
            source.readDouble(),
            source.readString(),
            source.readString(),
            source.readParcelable(StationInfo::class.java.classLoader)
    )

    /**
     * 0 means the parcel holds no file descriptors.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(name)
        writeString(address)
        writeString(city)
        writeDouble(latitude)
        writeDouble(longitude)
        writeString(phone)
        writeString(hours)
        // A null location is written as null and reads back as null in the Parcel constructor.
        writeParcelable(location, 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StationInfo> = object : Parcelable.Creator<StationInfo> {
            override fun createFromParcel(source: Parcel): StationInfo = StationInfo(source)
            override fun newArray(size: Int): Array<StationInfo?> = arrayOfNulls(size)
        }
    }
}
