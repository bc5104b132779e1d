/*
 * Holds the place-details payload that Gson fills from JSON and that Android can pass between
 * components as a Parcelable. Each constructor parameter is bound to a JSON key through
 * @SerializedName, and errorCode and errorMessage also fill the OniErrorInterface contract.
 * Parceling is a strict positional round trip: writeToParcel writes the fields in one fixed order,
 * and the Parcel constructor reads them back in that same order. Nullable Double, Int and Boolean
 * values, plus both arrays, go through helper extensions from the view package. Each helper's
 * write and read forms must stay matched.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName
import android.os.Parcel
import android.os.Parcelable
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
 * Every property is nullable, so a key missing from the JSON or an explicit JSON null lands as
 * null and never breaks a Kotlin non-null type. Many values that look numeric or boolean, such as
 * rating, isDeviceWithinStoreRadius, latitude and distance, are kept as text, so callers must
 * parse them. Since this is a data class, the generated equals and hashCode compare the two Array
 * properties by reference, not by content. Two instances with equal icon lists therefore still
 * differ.
 */
data class PlaceDetailsResponse(@SerializedName("CategoryId") val categoryId:String?,
                        @SerializedName("CategoryName") val categoryName:String?,
                        @SerializedName("CellNumber") val cellNumber:String?,
                        @SerializedName("Phone") val phone:String?,
                        @SerializedName("Rating") val rating:String?,
                        @SerializedName("RewardsAvailable") val rewardsAvailable:String?,
                        @SerializedName("DealsAvailable") val dealsAvailable:String?,
                        @SerializedName("DealIconImageUrl") val dealIconImageUrl:String?,
                        @SerializedName("RewardIconImageUrl") val rewardIconImageUrl:String?,
                        @SerializedName("PlaceDetailCategories") val placeDetailCategories:Array<PlaceDetailCategories?>?,
                        @SerializedName("IsDeviceWithinStoreRadius") val isDeviceWithinStoreRadius:String?,
                        @SerializedName("LoyaltyImageUrl") val loyaltyImageUrl:String?,
                        @SerializedName("MapImageUrl") val mapImageUrl:String?,
                        @SerializedName("TagImageUrl") val tagImageUrl:String?,
                        @SerializedName("GooglePlaceUrl") val googlePlaceUrl:String?,
                        @SerializedName("AvgRating") val avgRating:Double?,
                        @SerializedName("GooglePlaceId") val googlePlaceId:String?,
                        @SerializedName("GooglePlaceReferenceId") val googlePlaceReferenceId:String?,
                        @SerializedName("FeedbackEmail") val feedbackEmail:String?,
                        @SerializedName("LocationRadiusFeet") val locationRadiusFeet:String?,
                        @SerializedName("UserRating") val userRating:Double?,
                        @SerializedName("WaitSecondsToCheckin") val waitSecondsToCheckin:Int?,
                        @SerializedName("IsFavorite") val isFavorite:Boolean?,
                        @SerializedName("CheckinEnabled") val checkinEnabled:Boolean?,
                        @SerializedName("Information") val information:String?,
                        @SerializedName("VendorName") val vendorName:String?,
                        @SerializedName("IsOtherVendor") val isOtherVendor:Boolean?,
                        @SerializedName("OtherIcons") val otherIcons:Array<String?>?,
                        @SerializedName("IsFeedBackSaved") val isFeedBackSaved:Boolean?,
                        @SerializedName("StoreId") val storeId:String?,
                        @SerializedName("PlaceId") val placeId:String?,
                        @SerializedName("Address1") val address1:String?,
                        @SerializedName("Address2") val address2: String?,
                        @SerializedName("PlaceName") val placeName:String?,
                        @SerializedName("ErrorCode") override val errorCode:String?,
                        @SerializedName("ErrorMessage") override val errorMessage:String?,
                        @SerializedName("Longitude") val longitude:String?,
                        @SerializedName("Latitude") val latitude:String?,
                        @SerializedName("City") val city:String?,
                        @SerializedName("Country") val country:String?,
                        @SerializedName("Distance") val distance:String?,
                        @SerializedName("FuelPrice") val fuelPrice:String?,
                        @SerializedName("FuelBrandIcon") val fuelBrandIcon:String?,
                        @SerializedName("State") val state:String?,
                        @SerializedName("FuelPriceDisplayType") val fuelPriceDisplayType:String?,
                        @SerializedName("FuelType") val fuelType:String?,
                        @SerializedName("LastEditedDate") val lastEditedDate:String?,
                        @SerializedName("ImageName") val imageName:String?,
                        @SerializedName("LoyaltyIcon") val loyaltyIcon:String?):Parcelable,OniErrorInterface{
                        // Android's Parcelable contract needs a static CREATOR for this type. The
                        // companion object supplies it.
                        companion object {
                                @JvmField
                                val CREATOR: Parcelable.Creator<PlaceDetailsResponse> = object : Parcelable.Creator<PlaceDetailsResponse> {
                                        // This hands the whole read to the secondary constructor.
                                        // That constructor owns the field order that must mirror
                                        // writeToParcel.
                                        override fun createFromParcel(source: Parcel): PlaceDetailsResponse = PlaceDetailsResponse(source)
                                        // This gives a typed array of the requested size with
                                        // every slot null, which the framework fills during array
                                        // unparceling.
                                        override fun newArray(size: Int): Array<PlaceDetailsResponse?> = arrayOfNulls(size)
                                }
                        }

                        // Values are read by position only, so the call order here must match
                        // writeToParcel line for line. If one read is added, removed or swapped,
                        // every later field gets the wrong bytes, or a type read fails partway
                        // through. For the otherIcons block, a leading size of 2 yields a two-slot
                        // array. Each slot is read with readValue and cast with as?, so a
                        // non-String value becomes null rather than throwing. A negative size such
                        // as -1 yields a null array.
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
                                source.readInt().let { size ->
                                    if (size >= 0) Array(size) { source.readValue(String::class.java.classLoader) as? String } else null
                                },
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

                        // None of the fields holds a file descriptor, so no special content flags
                        // are reported.
                        override fun describeContents(): Int = 0
                        // with(dest) runs every write below as a call on the target parcel. The
                        // order of writes is the wire format that the Parcel constructor decodes.
                        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest){
                                writeString(categoryId)
                                writeString(categoryName)
                                writeString(cellNumber)
                                writeString(phone)
                                writeString(rating)
                                writeString(rewardsAvailable)
                                writeString(dealsAvailable)
                                writeString(dealIconImageUrl)
                                writeString(rewardIconImageUrl)
                                // This pairs with readParcelableArray in the constructor, which
                                // rebuilds the elements with PlaceDetailCategories.CREATOR. That
                                // type must stay Parcelable for the round trip to work.
                                writeParcelableArray(placeDetailCategories)
                                writeString(isDeviceWithinStoreRadius)
                                writeString(loyaltyImageUrl)
                                writeString(mapImageUrl)
                                writeString(tagImageUrl)
                                writeString(googlePlaceUrl)
                                // A plain writeDouble cannot carry null, so avgRating goes through
                                // the nullable helper. It must be read back with
                                // readNullableDouble at the same position.
                                writeNullableDouble(avgRating)
                                writeString(googlePlaceId)
                                writeString(googlePlaceReferenceId)
                                writeString(feedbackEmail)
                                writeString(locationRadiusFeet)
                                writeNullableDouble(userRating)
                                // waitSecondsToCheckin is an Int? and pairs with
                                // readNullableInteger in the constructor.
                                writeNullableInteger(waitSecondsToCheckin)
                                // isFavorite and checkinEnabled are Boolean?, written with the
                                // nullable helper. The constructor reads both back with
                                // readNullableBoolean in the same order.
                                writeNullableBoolean(isFavorite)
                                writeNullableBoolean(checkinEnabled)
                                writeString(information)
                                writeString(vendorName)
                                writeNullableBoolean(isOtherVendor)
                                // OtherIcons goes through writeObjectArray, while the constructor
                                // reads it back with a readInt-then-readValue loop. These two form a
                                // pair and must change together.
                                writeObjectArray(otherIcons)
                                // After the icon array, writes return to simple fields.
                                // isFeedBackSaved pairs with the readNullableBoolean that follows
                                // the array read.
                                writeNullableBoolean(isFeedBackSaved)
                                writeString(storeId)
                                writeString(placeId)
                                writeString(address1)
                                writeString(address2)
                                writeString(placeName)
                                // errorCode and errorMessage also fill OniErrorInterface. Because
                                // they travel in the parcel, an error response keeps its code and
                                // message after being passed along.
                                writeString(errorCode)
                                writeString(errorMessage)
                                // Longitude is written before latitude, and the constructor reads
                                // them in that same order. Since both are Strings, a swap here
                                // would compile but would silently exchange the coordinates.
                                writeString(longitude)
                                writeString(latitude)
                                writeString(city)
                                writeString(country)
                                writeString(distance)
                                // fuelPrice, fuelBrandIcon, state, fuelPriceDisplayType and
                                // fuelType all go through writeString. The constructor reads each
                                // back with readString in this order.
                                writeString(fuelPrice)
                                writeString(fuelBrandIcon)
                                writeString(state)
                                writeString(fuelPriceDisplayType)
                                writeString(fuelType)
                                writeString(lastEditedDate)
                                writeString(imageName)
                                // This is the final write, and it matches the last readString in
                                // the constructor. Any new field must be added at the same
                                // position on both sides.
                                writeString(loyaltyIcon)
                        }

                }
