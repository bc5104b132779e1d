/*
 * Response shared by the transaction results and report calls: an optional Error plus an optional
 * list of TransactionResult. It is Parcelable, writing the error first and then the list, and the
 * Parcel constructor reads them back in that order. The list is written with writeTypedList and
 * read with TransactionResult.CREATOR, so each element goes through that class's own parcel code.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName
import android.os.Parcel
import android.os.Parcelable

import com.evrovia.allpointsrewards.view.writeParcelable

data class TransactionResultsResponse(
    @SerializedName("Error") val error: Error?,
    @SerializedName("TransactionResults") val transactionResults: List<TransactionResult>?
) : Parcelable {
    /**
     * createTypedArrayList pairs with writeTypedList below, and Android returns null here when a
     * null list was written.
     */
    constructor(source: Parcel) : this(
        source.readParcelable<Error>(com.evrovia.allpointsrewards.model.Error::class.java.classLoader),
        source.createTypedArrayList(TransactionResult.CREATOR)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeParcelable(error)
        writeTypedList(transactionResults)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TransactionResultsResponse> =
            object : Parcelable.Creator<TransactionResultsResponse> {
                override fun createFromParcel(source: Parcel): TransactionResultsResponse =
                    TransactionResultsResponse(source)

                override fun newArray(size: Int): Array<TransactionResultsResponse?> =
                    arrayOfNulls(size)
            }
    }
}
