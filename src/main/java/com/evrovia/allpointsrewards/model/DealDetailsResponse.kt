/*
 * Holds one deal's details as parsed from JSON by Gson, with each property mapped to a server key
 * through @SerializedName, and lets the object travel between Android components as a Parcelable.
 * writeToParcel flattens all 35 properties in declaration order, and the secondary constructor,
 * reached through CREATOR, reads them back in that same order, so the two lists must be edited
 * together. Properties marked override also satisfy OniErrorInterface, DetailsRowInterface and
 * ClaimItInterface, so other code can read the error, fine print and claim or print state through
 * those types.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName
import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.view.readNullableBoolean
import com.evrovia.allpointsrewards.view.readParcelableArray
import com.evrovia.allpointsrewards.view.writeNullableBoolean
import com.evrovia.allpointsrewards.view.writeParcelableArray

/**
 * Every property is nullable, since a key missing from the JSON leaves its field null; values such
 * as longitude, latitude and distance arrive as strings, and the two arrays hold nested Parcelable
 * models.
 */
data class DealDetailsResponse(@SerializedName("DealId") val dealId: String?, @SerializedName("DealName") val dealName: String?, @SerializedName("DisplayName") val displayName: String?,
                               @SerializedName("ImageUrl") val imageUrl: String?, @SerializedName("FeatureBox") val featureBox: String?, @SerializedName("FinePrint") override val finePrint: String?,
                               @SerializedName("Available") val available: String?, @SerializedName("DealValue") val dealValue: String?, @SerializedName("MoreInfo") override val moreInfo: String?,
                               @SerializedName("ErrorCode") override val errorCode: String?, @SerializedName("ErrorMessage") override val errorMessage: String?,
                               @SerializedName("Longitude") val longitude: String?,@SerializedName("Latitude") val latitude: String?, @SerializedName("IsClaimable") override val isClaimable: Boolean?,
                               @SerializedName("PartnerRetailerName") val partnerRetailerName: String?, @SerializedName("PushToPrint") override val pushToPrint: Boolean?,
                               @SerializedName("IsDiscountable") override val isDiscountable: Boolean?,@SerializedName("IsFavorite") val isFavorite:Boolean?,
                               @SerializedName("LoginRequired") val loginRequired:Boolean?,@SerializedName("VariableButtonText") val variableButtonText:String?,
                               @SerializedName("InfoText") override val infoText:String?,@SerializedName("Distance") val distance: String?,
                               @SerializedName("DealDetailCategories") val dealDetailCategories: Array<DetailCategories>?, @SerializedName("DealContents") val dealContents: Array<RewardContents>?,
                               @SerializedName("DealType") val dealType: String?,@SerializedName("IsPrinted") override val isPrinted:Boolean?, @SerializedName("PrintMessage") override val printMessage:String?
                               , @SerializedName("CanFavorite") val canFavorite:Boolean?,@SerializedName("CanShare") val canShare:Boolean?, @SerializedName("UserAction") val userAction:String?
                               ,@SerializedName("HasClaimButton") val hasClaimButton:Boolean?, @SerializedName("IsParent") val isParent: Boolean?, @SerializedName("IsOptedForSweeps") val isOptedForSweeps: Boolean?
,@SerializedName("EndDate") val endDate: String?, @SerializedName("RedirectionUrl") val redirectionUrl: String?): Parcelable,OniErrorInterface
        ,DetailsRowInterface,ClaimItInterface {
    // Rebuilds an instance by reading values positionally; the parcel carries no field names, so
    // swapping two reads, or reading a string where a Boolean? was written, misplaces values or
    // misaligns every later read. requireNoNulls throws if a read array contains a null element,
    // while a null array result stays null through the safe call.
    constructor(source: Parcel) : this(
source.readString(), source.readString(), source.readString(), source.readString()
            , source.readString(), source.readString(), source.readString(), source.readString()
            , source.readString(), source.readString(), source.readString(), source.readString()
            , source.readString(), source.readNullableBoolean(), source.readString()
            , source.readNullableBoolean(), source.readNullableBoolean(), source.readNullableBoolean()
            , source.readNullableBoolean(), source.readString(), source.readString()
            , source.readString(), source.readParcelableArray(DetailCategories.CREATOR)?.requireNoNulls(),
            source.readParcelableArray(RewardContents.CREATOR)?.requireNoNulls()
            , source.readString(), source.readNullableBoolean(), source.readString(), source.readNullableBoolean()
            , source.readNullableBoolean(), source.readString(),
            source.readNullableBoolean(),source.readNullableBoolean(),source.readNullableBoolean(), source.readString(),source.readString()) {
    }

    // Writes each property in the exact order the parcel constructor reads it; Boolean? values go
    // through writeNullableBoolean and arrays through writeParcelableArray, matching the paired
    // read helpers, so a change to either side needs the same change on the other. The flags
    // argument is not used.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(dealId)
        dest.writeString(dealName)
        dest.writeString(displayName)
        dest.writeString(imageUrl)
        dest.writeString(featureBox)
        dest.writeString(finePrint)
        dest.writeString(available)
        dest.writeString(dealValue)
        dest.writeString(moreInfo)
        dest.writeString(errorCode)
        dest.writeString(errorMessage)
        dest.writeString(longitude)
        dest.writeString(latitude)
        dest.writeNullableBoolean(isClaimable)
        dest.writeString(partnerRetailerName)
        dest.writeNullableBoolean(pushToPrint)
        dest.writeNullableBoolean(isDiscountable)
        dest.writeNullableBoolean(isFavorite)
        dest.writeNullableBoolean(loginRequired)
        dest.writeString(variableButtonText)
        dest.writeString(infoText)
        dest.writeString(distance)
        // The two arrays sit between distance and dealType; each element is flattened by its own
        // Parcelable code, which DetailCategories.CREATOR and RewardContents.CREATOR must read
        // back.
        dest.writeParcelableArray(dealDetailCategories)
        dest.writeParcelableArray(dealContents)
        dest.writeString(dealType)
        dest.writeNullableBoolean(isPrinted)
        dest.writeString(printMessage)
        dest.writeNullableBoolean(canFavorite)
        dest.writeNullableBoolean(canShare)
        dest.writeString(userAction)
        dest.writeNullableBoolean(hasClaimButton)
        dest.writeNullableBoolean(isParent)
        dest.writeNullableBoolean(isOptedForSweeps)
        dest.writeString(endDate)
        dest.writeString(redirectionUrl)
    }

    // Returns 0 because no property holds a file descriptor or other special object.
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DealDetailsResponse> = object : Parcelable.Creator<DealDetailsResponse> {
            // Delegates to the parcel constructor, so all read order rules live there.
            override fun createFromParcel(source: Parcel): DealDetailsResponse {
                return DealDetailsResponse(source)
            }

            // Gives an array of the requested size filled with nulls, for the framework to fill
            // when reading typed arrays.
            override fun newArray(size: Int): Array<DealDetailsResponse?> {
                return arrayOfNulls(size)
            }
        }
    }

}
