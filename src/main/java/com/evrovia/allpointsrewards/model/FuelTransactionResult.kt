package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable

data class FuelTransactionResult(val Amount: Double,
                             val CurrencyType: String,
                             val MerchantID: String,
                             val NpcApprovalCode: String,
                             val PosType: Int,
                             val StoreCode: String,
                             val StoreDescription: String,
                             val StoreID: Int,
                             val TransactionDate: String,
                             val TransactionID: String,
                             val PumpID: String,
                             val UnitsOfMeasure: String,
                             val SalesItems: ArrayList<SaleItem>?): Parcelable {
  /**
   * Reads fields in exactly the order writeToParcel writes them; reordering either side corrupts
   * every later field.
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
      source.readString()!!,
      source.readString()!!,
      source.readString()!!,
      source.createTypedArrayList(SaleItem.CREATOR)
  )

  override fun describeContents() = 0

  /**
   * Field order here must mirror the Parcel constructor one for one.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    with(dest) {
      writeDouble(Amount)
      writeString(CurrencyType)
      writeString(MerchantID)
      writeString(NpcApprovalCode)
      writeInt(PosType)
      writeString(StoreCode)
      writeString(StoreDescription)
      writeInt(StoreID)
      writeString(TransactionDate)
      writeString(TransactionID)
      writeString(PumpID)
      writeString(UnitsOfMeasure)
      // writeTypedList records a null list so createTypedArrayList can restore it as null.
      writeTypedList(SalesItems)
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<FuelTransactionResult> = object : Parcelable.Creator<FuelTransactionResult> {
      override fun createFromParcel(source: Parcel): FuelTransactionResult = FuelTransactionResult(source)
      override fun newArray(size: Int): Array<FuelTransactionResult?> = arrayOfNulls(size)
    }
  }
}
