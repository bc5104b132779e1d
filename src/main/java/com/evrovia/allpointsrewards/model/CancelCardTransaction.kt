package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.view.writeParcelable

data class CancelCardTransaction (
    val SessionID: String,
    val Token: String,
    val Store: StorePump,
    val MerchantID: String
) : Parcelable {
    /**
     * Read order must mirror writeToParcel; each !! throws if the parcel held null for that field.
     */
    constructor(source: Parcel) : this(
            source.readString()!!,
            source.readString()!!,
            source.readParcelable<StorePump>(StorePump::class.java.classLoader)!!,
            source.readString()!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(SessionID)
        writeString(Token)
        // Uses the writeParcelable helper imported from the view package, which takes no flags
        // argument.
        writeParcelable(Store)
        writeString(MerchantID)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CancelCardTransaction> = object : Parcelable.Creator<CancelCardTransaction> {
            override fun createFromParcel(source: Parcel): CancelCardTransaction = CancelCardTransaction(source)
            override fun newArray(size: Int): Array<CancelCardTransaction?> = arrayOfNulls(size)
        }
    }
}
