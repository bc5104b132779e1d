/*
 * Parcelable receipt line with an item name, price and currency, used inside ReceiptItem. The
 * Parcel constructor reads the fields in the same order writeToParcel writes them. equals and
 * hashCode use all three fields.
 */
package com.evrovia.allpointsrewards.view.mobilePay

import android.os.Parcel
import android.os.Parcelable

/**
 * Both strings are read with !!, so a parcel holding a null item or currency throws on reading.
 */
class ReceiptLineItem(val item: String, val price: Double, val currencyType: String) : Parcelable {
    constructor(source: Parcel) : this(
            source.readString()!!,
            source.readDouble(),
            source.readString()!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(item)
        writeDouble(price)
        writeString(currencyType)
    }

    override fun describeContents() = 0

    override fun equals(other: Any?): Boolean {
        if (other !is ReceiptLineItem) return false
        if (this === other) return true
        if (item != other.item) return false
        // Double.equals, unlike ==, treats NaN as equal to NaN and 0.0 as different from -0.0.
        // This matches price.hashCode.
        if (!price.equals(other.price)) return false
        if (currencyType != other.currencyType) return false

        return true
    }

    override fun hashCode(): Int {
        var result = item.hashCode()
        result = 31 * result + price.hashCode()
        result = 31 * result + currencyType.hashCode()
        return result
    }

    override fun toString(): String {
        return "ReceiptLineItem(item=$item, price=$price, currencyType=$currencyType)"
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReceiptLineItem> = object : Parcelable.Creator<ReceiptLineItem> {
            override fun createFromParcel(source: Parcel): ReceiptLineItem = ReceiptLineItem(source)
            override fun newArray(size: Int): Array<ReceiptLineItem?> = arrayOfNulls(size)
        }
    }
}
