/*
 * Request to cancel a card transaction at a store pump, sent as JSON through Gson and passed
 * between Android components as a Parcel. Fields are written and read in one fixed order: session
 * ID, token, store, merchant ID.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName
import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.view.writeParcelable

data class CancelCardTransaction (
    @SerializedName("SessionID") val sessionID: String,
    @SerializedName("Token") val token: String,
    @SerializedName("Store") val store: StorePump,
    @SerializedName("MerchantID") val merchantID: String
) : Parcelable {
    /**
     * The !! assertions make reading throw a NullPointerException if any field comes back null,
     * since every property is non-null.
     */
    constructor(source: Parcel) : this(
            source.readString()!!,
            source.readString()!!,
            source.readParcelable<StorePump>(StorePump::class.java.classLoader)!!,
            source.readString()!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(sessionID)
        writeString(token)
        writeParcelable(store)
        writeString(merchantID)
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
