/*
 * Holds one in-store transaction that Gson fills from JSON keys such as Amount and TransactionID,
 * and that can be passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the ten fields in the same order and with the same types. CREATOR
 * rebuilds an instance by calling that constructor.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName
import android.os.Parcel
import android.os.Parcelable

data class InsideStoreTransactionResult(
    @SerializedName("Amount") val amount: Double,
    @SerializedName("CurrencyType") val currencyType: String,
    @SerializedName("MerchantID") val merchantID: String,
    @SerializedName("NpcApprovalCode") val npcApprovalCode: String,
    @SerializedName("PosType") val posType: Int,
    @SerializedName("StoreCode") val storeCode: String,
    @SerializedName("StoreDescription") val storeDescription: String,
    @SerializedName("StoreID") val storeID: Int,
    @SerializedName("TransactionDate") val transactionDate: String,
    @SerializedName("TransactionID") val transactionID: String
) : Parcelable {

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them. Each !! throws if a
     * string read back is null.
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
     * This order is the parcel format. Adding or reordering a field means changing the constructor
     * above to match, or values land in the wrong fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(amount)
        dest.writeString(currencyType)
        dest.writeString(merchantID)
        dest.writeString(npcApprovalCode)
        dest.writeInt(posType)
        dest.writeString(storeCode)
        dest.writeString(storeDescription)
        dest.writeInt(storeID)
        dest.writeString(transactionDate)
        dest.writeString(transactionID)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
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
