/*
 * Gson-mapped sale line with a required amount and description and an optional price and quantity,
 * also passed between Android components as a Parcel.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName
import android.os.Parcel
import android.os.Parcelable

data class SaleItem(
    @SerializedName("Amount") val amount: Double,
    @SerializedName("Description") val description: String,
    @SerializedName("Price") val price: Double? = null,
    @SerializedName("Quantity") val quantity: Double? = null
) : Parcelable {
    /**
     * Mirrors the order in writeToParcel; readValue restores the nulls that writeValue stored,
     * while description is asserted non-null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readDouble(),
        parcel.readString()!!,
        parcel.readValue(Double::class.java.classLoader) as Double?,
        parcel.readValue(Double::class.java.classLoader) as Double?
    ) {
    }

    /**
     * Amount uses writeDouble because it can never be null, while price and quantity go through
     * writeValue so that a null survives the round trip.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(amount)
        parcel.writeString(description)
        parcel.writeValue(price)
        parcel.writeValue(quantity)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SaleItem> = object : Parcelable.Creator<SaleItem> {
            override fun createFromParcel(parcel: Parcel): SaleItem {
                return SaleItem(parcel)
            }

            override fun newArray(size: Int): Array<SaleItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
