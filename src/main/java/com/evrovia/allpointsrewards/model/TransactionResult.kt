/*
 * Holds the outcome of one transaction as Gson maps it from JSON: an optional fuel result, an
 * optional inside-store result and an integer status. It is Parcelable so it can be passed between
 * Android components. The Parcel constructor reads the fields in the same order that writeToParcel
 * writes them. Changing one order without the other would misread every field after the change.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName
import android.os.Parcel
import android.os.Parcelable

import com.evrovia.allpointsrewards.view.writeParcelable

data class TransactionResult(
    @SerializedName("FuelTransactionResult") val fuelTransactionResult: FuelTransactionResult?,
    @SerializedName("InsideStoreTransactionResult") val insideStoreTransactionResult: InsideStoreTransactionResult?,
    @SerializedName("TransactionStatus") val transactionStatus: Int
) : Parcelable {
    /**
     * Each nested result is read with its own class's loader, so Android can find that class's
     * CREATOR when rebuilding it.
     */
    constructor(source: Parcel) : this(
        source.readParcelable<FuelTransactionResult>(com.evrovia.allpointsrewards.model.FuelTransactionResult::class.java.classLoader),
        source.readParcelable<InsideStoreTransactionResult>(com.evrovia.allpointsrewards.model.InsideStoreTransactionResult::class.java.classLoader),
        source.readInt()
    )

    override fun describeContents() = 0

    /**
     * Uses the project's one-argument writeParcelable extension. Order here must stay fuel,
     * inside-store, status to match the constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeParcelable(fuelTransactionResult)
        writeParcelable(insideStoreTransactionResult)
        writeInt(transactionStatus)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TransactionResult> =
            object : Parcelable.Creator<TransactionResult> {
                override fun createFromParcel(source: Parcel): TransactionResult =
                    TransactionResult(source)

                override fun newArray(size: Int): Array<TransactionResult?> = arrayOfNulls(size)
            }
    }
}
