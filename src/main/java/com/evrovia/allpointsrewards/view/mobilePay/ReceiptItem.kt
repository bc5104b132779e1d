/*
 * Parcelable receipt holding a place, date, optional total, currency, receipt text, optional line
 * items and an expanded flag. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them. equals, hashCode and toString cover all eight fields, including the
 * mutable isExpanded, so toggling that flag changes equality and hash.
 */
package com.evrovia.allpointsrewards.view.mobilePay

import android.os.Parcel
import android.os.Parcelable

class ReceiptItem(val placeName: String, val placeAddress: String, val dateTime: String, val total:Double?, val currencyType: String, val receiptText: String, val receiptLineItems: List<ReceiptLineItem> ?= null, var isExpanded: Boolean = false) : Parcelable {
    /**
     * Each readString()!! throws if that string was written as null. total goes through readValue,
     * so a null total survives the round trip. A null line item list also comes back as null.
     */
    constructor(source: Parcel) : this(
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readValue(Double::class.java.classLoader) as Double?,
            source.readString()!!,
            source.readString()!!,
            source.createTypedArrayList(ReceiptLineItem.CREATOR),
            1 == source.readInt()
    )

    /**
     * Write order is the contract with the Parcel constructor. isExpanded is stored as 1 for true
     * and 0 for false.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(placeName)
        writeString(placeAddress)
        writeString(dateTime)
        writeValue(total)
        writeString(currencyType)
        writeString(receiptText)
        writeTypedList(receiptLineItems)
        writeInt((if (isExpanded) 1 else 0))
    }

    override fun describeContents() = 0

    /**
     * The type check comes first, so null or another class gives false. receiptLineItems uses list
     * equality, which calls ReceiptLineItem.equals on each element.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is ReceiptItem) return false
        if (this === other) return true
        if (placeName != other.placeName) return false
        if (placeAddress != other.placeAddress) return false
        if (dateTime != other.dateTime) return false
        if (total != other.total) return false
        if (currencyType != other.currencyType) return false
        if (receiptText != other.receiptText) return false
        if (receiptLineItems != other.receiptLineItems) return false
        if (isExpanded != other.isExpanded) return false

        return true
    }

    /**
     * Folds the fields with multiplier 31 in the same order equals checks them, so equal items
     * hash equally. A null total or null list contributes 0.
     */
    override fun hashCode(): Int {
        var result = placeName.hashCode()
        result = 31 * result + placeAddress.hashCode()
        result = 31 * result + dateTime.hashCode()
        result = 31 * result + (total?.hashCode() ?: 0)
        result = 31 * result + currencyType.hashCode()
        result = 31 * result + receiptText.hashCode()
        result = 31 * result + (receiptLineItems?.hashCode() ?: 0)
        result = 31 * result + (if (isExpanded) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "ReceiptItem(placeName=$placeName, placeAddress=$placeAddress, dateTime=$dateTime, total=$total, currencyType=$currencyType, receiptText=$receiptText, receiptLineItems=$receiptLineItems, isExpanded=$isExpanded)"
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReceiptItem> = object : Parcelable.Creator<ReceiptItem> {
            override fun createFromParcel(source: Parcel): ReceiptItem = ReceiptItem(source)
            override fun newArray(size: Int): Array<ReceiptItem?> = arrayOfNulls(size)
        }
    }
}
