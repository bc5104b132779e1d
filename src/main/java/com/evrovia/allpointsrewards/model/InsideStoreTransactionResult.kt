package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable

data class InsideStoreTransactionResult(
    val Amount: Double,
    val CurrencyType: String,
    val MerchantID: String,
    val NpcApprovalCode: String,
    val PosType: Int,
    val StoreCode: String,
    val StoreDescription: String,
    val StoreID: Int,
    val TransactionDate: String,
    val TransactionID: String
) : Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later value. Each string uses !!, so a null string in the parcel throws here.
     */
    constructor(source: Parcel) : this(
        source.readDouble(),
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readInt(),
        source.readString()!!,
        source.readString()!!,
        source.readInt(),
        source.readString()!!,
        source.readString()!!
    )

    /**
     * Order must match the Parcel constructor: Amount, CurrencyType, MerchantID, NpcApprovalCode,
     * PosType, StoreCode, StoreDescription, StoreID, TransactionDate, TransactionID.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(Amount)
        dest.writeString(CurrencyType)
        dest.writeString(MerchantID)
        dest.writeString(NpcApprovalCode)
        dest.writeInt(PosType)
        dest.writeString(StoreCode)
        dest.writeString(StoreDescription)
        dest.writeInt(StoreID)
        dest.writeString(TransactionDate)
        dest.writeString(TransactionID)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InsideStoreTransactionResult> =
            object : Parcelable.Creator<InsideStoreTransactionResult> {
                override fun createFromParcel(source: Parcel): InsideStoreTransactionResult {
                    return InsideStoreTransactionResult(source)
                }

                override fun newArray(size: Int): Array<InsideStoreTransactionResult?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
