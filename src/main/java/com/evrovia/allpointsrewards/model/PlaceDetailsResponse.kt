package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.view.readArray
import com.evrovia.allpointsrewards.view.readNullableBoolean
import com.evrovia.allpointsrewards.view.readNullableDouble
import com.evrovia.allpointsrewards.view.readNullableInteger
import com.evrovia.allpointsrewards.view.readParcelableArray
import com.evrovia.allpointsrewards.view.writeNullableBoolean
import com.evrovia.allpointsrewards.view.writeNullableDouble
import com.evrovia.allpointsrewards.view.writeNullableInteger
import com.evrovia.allpointsrewards.view.writeObjectArray
import com.evrovia.allpointsrewards.view.writeParcelableArray

/**
 * Every field is nullable, so a response that leaves any key out can still be built and parceled.
 * Numeric-looking values such as Rating, Distance, Latitude, Longitude and LocationRadiusFeet are
 * kept as strings, so callers have to parse them and handle null or badly formed text.
 */
data class PlaceDetailsResponse(val CategoryId:String?,
                        val CategoryName:String?,
                        val CellNumber:String?,
                        val Phone:String?,
                        val Rating:String?,
                        val RewardsAvailable:String?,
                        val DealsAvailable:String?,
                        val DealIconImageUrl:String?,
                        val RewardIconImageUrl:String?,
                        val PlaceDetailCategories:Array<PlaceDetailCategories?>?,
                        val IsDeviceWithinStoreRadius:String?,
                        val LoyaltyImageUrl:String?,
                        val MapImageUrl:String?,
                        val TagImageUrl:String?,
                        val GooglePlaceUrl:String?,
                        val AvgRating:Double?,
                        val GooglePlaceId:String?,
                        val GooglePlaceReferenceId:String?,
                        val FeedbackEmail:String?,
                        val LocationRadiusFeet:String?,
                        val UserRating:Double?,
                        val WaitSecondsToCheckin:Int?,
                        val IsFavorite:Boolean?,
                        val CheckinEnabled:Boolean?,
                        val Information:String?,
                        val VendorName:String?,
                        val IsOtherVendor:Boolean?,
                        val OtherIcons:Array<String?>?,
                        val IsFeedBackSaved:Boolean?,
                        val StoreId:String?,
                        val PlaceId:String?,
                        val Address1:String?,
                        val Address2: String?,
                        val PlaceName:String?,
                        override val ErrorCode:String?,
                        override val ErrorMessage:String?,
                        val Longitude:String?,
                        val Latitude:String?,
                        val City:String?,
                        val Country:String?,
                        val Distance:String?,
                        val FuelPrice:String?,
                        val FuelBrandIcon:String?,
                        val State:String?,
                        val FuelPriceDisplayType:String?,
                        val FuelType:String?,
                        val LastEditedDate:String?,
                        val ImageName:String?,
                        val LoyaltyIcon:String?):Parcelable,OniErrorInterface{
                        companion object {
                                @JvmField
                                val CREATOR: Parcelable.Creator<PlaceDetailsResponse> = object : Parcelable.Creator<PlaceDetailsResponse> {
                                        override fun createFromParcel(source: Parcel): PlaceDetailsResponse = PlaceDetailsResponse(source)
                                        // Fills the array with nulls, which is what the framework
                                        // expects before it fills the slots from the parcel.
                                        override fun newArray(size: Int): Array<PlaceDetailsResponse?> = arrayOfNulls(size)
                                }
                        }

                        // Fields are read in exactly the order writeToParcel writes them, and that
                        // order also matches the primary constructor's parameters. Parcel values
                        // carry no names, so inserting, removing or swapping one read shifts every
                        // later field onto the wrong value. Keep all three lists in step.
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
                                source.readParcelableArray(com.evrovia.allpointsrewards.model.PlaceDetailCategories.CREATOR),
                                source.readString(),
                                source.readString(),
                                source.readString(),
                                source.readString(),
                                source.readString(),
                                source.readNullableDouble(),
                                source.readString(),
                                source.readString(),
                                source.readString(),
                                source.readString(),
                                source.readNullableDouble(),
                                source.readNullableInteger(),
                                source.readNullableBoolean(),
                                source.readNullableBoolean(),
                                source.readString(),
                                source.readString(),
                                source.readNullableBoolean(),
                                source.readArray<String>(),
                                source.readNullableBoolean(),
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
                                source.readString(),
                                source.readString(),
                                source.readString(),
                                source.readString(),
                                source.readString(),
                                source.readString(),
                                source.readString(),
                                source.readString(),
                                source.readString(),
                                source.readString()
                                )

                        // Returns 0 because no field holds a file descriptor.
                        override fun describeContents(): Int = 0
                        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest){
                                writeString(CategoryId)
                                writeString(CategoryName)
                                writeString(CellNumber)
                                writeString(Phone)
                                writeString(Rating)
                                writeString(RewardsAvailable)
                                writeString(DealsAvailable)
                                writeString(DealIconImageUrl)
                                writeString(RewardIconImageUrl)
                                // PlaceDetailCategories is written with writeParcelableArray and
                                // must be read back with readParcelableArray using the
                                // PlaceDetailCategories creator. Mixing this with the plain
                                // object-array helpers would leave the stream misaligned.
                                writeParcelableArray(PlaceDetailCategories)
                                writeString(IsDeviceWithinStoreRadius)
                                writeString(LoyaltyImageUrl)
                                writeString(MapImageUrl)
                                writeString(TagImageUrl)
                                writeString(GooglePlaceUrl)
                                // AvgRating and UserRating are nullable doubles, so they use the
                                // nullable helpers instead of writeDouble. A bare writeDouble
                                // cannot carry null and would not match readNullableDouble.
                                writeNullableDouble(AvgRating)
                                writeString(GooglePlaceId)
                                writeString(GooglePlaceReferenceId)
                                writeString(FeedbackEmail)
                                writeString(LocationRadiusFeet)
                                writeNullableDouble(UserRating)
                                // WaitSecondsToCheckin uses the nullable integer helper, so a
                                // missing value stays null across the parcel instead of turning
                                // into 0.
                                writeNullableInteger(WaitSecondsToCheckin)
                                // IsFavorite, CheckinEnabled, IsOtherVendor and IsFeedBackSaved
                                // each go through the nullable boolean helpers. That keeps null,
                                // true and false distinct when the object is recreated.
                                writeNullableBoolean(IsFavorite)
                                writeNullableBoolean(CheckinEnabled)
                                writeString(Information)
                                writeString(VendorName)
                                writeNullableBoolean(IsOtherVendor)
                                // OtherIcons goes through writeObjectArray, while the constructor
                                // reads it with readArray<String>(). These two helpers form a pair
                                // and must change together.
                                writeObjectArray(OtherIcons)
                                writeNullableBoolean(IsFeedBackSaved)
                                writeString(StoreId)
                                writeString(PlaceId)
                                writeString(Address1)
                                writeString(Address2)
                                writeString(PlaceName)
                                // ErrorCode and ErrorMessage override OniErrorInterface and are
                                // parceled in this slot like any other string. They have to stay
                                // here in both the write list and the read list.
                                writeString(ErrorCode)
                                writeString(ErrorMessage)
                                writeString(Longitude)
                                writeString(Latitude)
                                writeString(City)
                                writeString(Country)
                                writeString(Distance)
                                writeString(FuelPrice)
                                writeString(FuelBrandIcon)
                                writeString(State)
                                writeString(FuelPriceDisplayType)
                                writeString(FuelType)
                                writeString(LastEditedDate)
                                writeString(ImageName)
                                writeString(LoyaltyIcon)
                        }

                }
