/*
 * Holds one place result: address parts, formatted address, geometry, place id, postcode
 * localities and types. It moves through an Android Parcel, which carries no field names, so the
 * constructor must read the six fields in exactly the order writeToParcel writes them; one step
 * out of line shifts every later value.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.view.readParcelableArray
import com.evrovia.allpointsrewards.view.writeObjectArray
import com.evrovia.allpointsrewards.view.writeParcelableArray

data class Result(
    val address_components: Array<AddressComponent?>?,
    val formatted_address: String?,
    val geometry: Geometry?,
    val place_id: String?,
    val postcode_localities: Array<String?>?,
    val types: Array<String?>?

) : Parcelable {

    // String arrays are read back as written by writeObjectArray: a length (negative for null), then one value per item
    constructor(source: Parcel) : this(
        source.readParcelableArray(AddressComponent.CREATOR),
        source.readString(),
        source.readParcelable<Geometry>(Geometry::class.java.classLoader),
        source.readString(),
        source.readInt().let { size ->
            if (size >= 0) Array(size) { source.readValue(String::class.java.classLoader) as? String } else null
        },
        source.readInt().let { size ->
            if (size >= 0) Array(size) { source.readValue(String::class.java.classLoader) as? String } else null
        }
    )

    override fun describeContents() = 0

    /**
     * Write order is address components, formatted address, geometry, place id, postcode
     * localities, types; any change here needs the same change in the Parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelableArray(address_components)
        dest.writeString(formatted_address)
        // Flags of 0 request no write options; the constructor reads it back with Geometry's class
        // loader, and a null geometry comes back as null.
        dest.writeParcelable(geometry, 0)
        dest.writeString(place_id)
        dest.writeObjectArray(postcode_localities)
        dest.writeObjectArray(types)
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<Result> {
            override fun createFromParcel(parcel: Parcel) = Result(parcel)

            // Returns an all-null array of the requested size for the framework to fill.
            override fun newArray(size: Int) = arrayOfNulls<Result?>(size)
        }
    }

}
