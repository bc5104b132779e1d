/*
 * Holds a user's profile fields and makes them Parcelable so the object can travel in a Bundle or
 * Intent. The Parcel constructor reads values in exactly the order writeToParcel writes them: ten
 * strings, six flags as bytes, then the create date. Adding or moving a field means changing both
 * in step.
 */
package com.evrovia.allpointsrewards.view.registrationScreen.country

import android.os.Parcel
import android.os.Parcelable

data class ProfileData(
    val email:String?,
    val firstName:String?,
    val lastName:String?,
    val mobile:String?,
    val altId:String?,
    val birthday:String?,
    val gender:String?,
    val address:String?,
    val zipCode:String?,
    val country:String?,
    val alcohol:Boolean?,
    val tobacco:Boolean?,
    val lottery:Boolean?,
    val emailNotifications:Boolean?,
    val notifications:Boolean?,
    val textMessage:Boolean?,
    val utcCreateDate:String?): Parcelable {
  /**
   * Each flag reads as true only for byte 1; a null flag was written as 0, so it comes back as
   * false rather than null.
   */
  constructor(source: Parcel) : this(
    source.readString(),
    source.readString(),
    source.readString(),
    source.readString(),
    source.readString(),
    source.readString(),
    source.readString(),
    source.readString(),
    source.readString(),
    source.readString(),
    source.readByte().toInt() == 1,
    source.readByte().toInt() == 1,
    source.readByte().toInt() == 1,
    source.readByte().toInt() == 1,
    source.readByte().toInt() == 1,
    source.readByte().toInt() == 1,
    source.readString()
  )

  override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
    writeString(email)
    writeString(firstName)
    writeString(lastName)
    writeString(mobile)
    writeString(altId)
    writeString(birthday)
    writeString(gender)
    writeString(address)
    writeString(zipCode)
    writeString(country)
    writeByte((if (alcohol == true) 1 else 0).toByte())
    writeByte((if (tobacco == true) 1 else 0).toByte())
    writeByte((if (lottery == true) 1 else 0).toByte())
    writeByte((if (emailNotifications == true) 1 else 0).toByte())
    writeByte((if (notifications == true) 1 else 0).toByte())
    writeByte((if (textMessage == true) 1 else 0).toByte())
    writeString(utcCreateDate)
  }

  override fun describeContents() = 0

  companion object {
    /**
     * JvmField exposes CREATOR as a static field, which Android's Parcelable mechanism looks up by
     * that name.
     */
    @JvmField
    val CREATOR = object : Parcelable.Creator<ProfileData> {
      override fun createFromParcel(source: Parcel): ProfileData = ProfileData(source)
      override fun newArray(size: Int): Array<ProfileData?> = arrayOfNulls(size)
    }
  }
}
