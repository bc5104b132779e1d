/*
 * Holds a card number and its integer barcode format. Gson fills it from the BarCodeFormat and
 * CardNumber keys, and it travels between Android components as a Parcelable whose constructor
 * reads fields in the order writeToParcel writes them.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName
import android.os.Parcel
import android.os.Parcelable

data class PseudoCardNumber(@SerializedName("BarCodeFormat") val barCodeFormat: Int, @SerializedName("CardNumber") val cardNumber: String) : Parcelable {

    /**
     * The non-null assertion throws if the parcel holds a null where the card number belongs.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString()!!
    )

    override fun describeContents() =0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(barCodeFormat)
        writeString(cardNumber)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PseudoCardNumber> = object : Parcelable.Creator<PseudoCardNumber> {
            override fun createFromParcel(source: Parcel): PseudoCardNumber = PseudoCardNumber(source)
            override fun newArray(size: Int): Array<PseudoCardNumber?> = arrayOfNulls(size)
        }
    }
}
