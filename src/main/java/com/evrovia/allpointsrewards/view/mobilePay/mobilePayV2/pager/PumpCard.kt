/*
 * Holds an active pump's title, message, pump number and cancel transaction. It is Parcelable so
 * it can travel in a Bundle. The parent Card always gets null as its second argument.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.pager

import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.model.CancelCardTransaction

class PumpCard(
  title: String,
  val message: String,
  val pumpNumber: Int,
  val cancelPump: CancelCardTransaction
) : Card(title, null), Parcelable {
  companion object {
    @JvmField val CREATOR: Parcelable.Creator<PumpCard> = object : Parcelable.Creator<PumpCard> {
      override fun createFromParcel(source: Parcel): PumpCard = PumpCard(source)
      override fun newArray(size: Int): Array<PumpCard?> = arrayOfNulls(size)
    }
  }

  /**
   * The write order must match the reading order in the Parcel constructor, or fields will come
   * back shifted.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    with(dest) {
      writeString(title)
      writeString(message)
      writeInt(pumpNumber)
      // cancelPump goes into the parcel as a Parcelable and is read back with its own class
      // loader.
      writeParcelable(cancelPump, 0)
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  /**
   * The !! checks throw if a string or cancelPump reads back null.
   */
  constructor(source: Parcel) : this(
    source.readString()!!,
    source.readString()!!,
    source.readInt(),
    source.readParcelable<CancelCardTransaction>(CancelCardTransaction::class.java.classLoader)!!
  )
}
