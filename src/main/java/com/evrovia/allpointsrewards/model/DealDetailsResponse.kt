package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.view.readNullableBoolean
import com.evrovia.allpointsrewards.view.readParcelableArray
import com.evrovia.allpointsrewards.view.writeNullableBoolean
import com.evrovia.allpointsrewards.view.writeParcelableArray

data class DealDetailsResponse(val DealId: String?, val DealName: String?, val DisplayName: String?,
                               val ImageUrl: String?, val FeatureBox: String?, override val FinePrint: String?,
                               val Available: String?, val DealValue: String?, override val MoreInfo: String?,
                               override val ErrorCode: String?, override val ErrorMessage: String?,
                               val Longitude: String?,val Latitude: String?, override val IsClaimable: Boolean?,
                               val PartnerRetailerName: String?, override val PushToPrint: Boolean?,
                               override val IsDiscountable: Boolean?,val IsFavorite:Boolean?,
                               val LoginRequired:Boolean?,val VariableButtonText:String?,
                               override val InfoText:String?,val Distance: String?,
                               val DealDetailCategories: Array<DetailCategories>?, val DealContents: Array<RewardContents>?,
                               val DealType: String?,override val IsPrinted:Boolean?, override val PrintMessage:String?
                               , val CanFavorite:Boolean?,val CanShare:Boolean?, val UserAction:String?
                               ,val HasClaimButton:Boolean?, val IsParent: Boolean?, val IsOptedForSweeps: Boolean?
,val EndDate: String?, val RedirectionUrl: String?): Parcelable,OniErrorInterface
        ,DetailsRowInterface,ClaimItInterface {
    // Reads fields in exactly the order writeToParcel writes them. The values are positional, so
    // adding, removing or reordering a property means changing both places the same way. A
    // mismatch shifts every later value into the wrong property, or fails on a type mismatch.
    constructor(source: Parcel) : this(
source.readString(), source.readString(), source.readString(), source.readString()
            , source.readString(), source.readString(), source.readString(), source.readString()
            , source.readString(), source.readString(), source.readString(), source.readString()
            , source.readString(), source.readNullableBoolean(), source.readString()
            , source.readNullableBoolean(), source.readNullableBoolean(), source.readNullableBoolean()
            , source.readNullableBoolean(), source.readString(), source.readString()
            , source.readString(), source.readParcelableArray(DetailCategories.CREATOR),
            source.readParcelableArray(RewardContents.CREATOR)
            , source.readString(), source.readNullableBoolean(), source.readString(), source.readNullableBoolean()
            , source.readNullableBoolean(), source.readString(),
            source.readNullableBoolean(),source.readNullableBoolean(),source.readNullableBoolean(), source.readString(),source.readString()) {
    }

    // The write order here is the wire format read back by the Parcel constructor. For example,
    // DealId goes first and RedirectionUrl last on both sides. flags is not used, and nested
    // arrays are written without it.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(DealId)
        dest.writeString(DealName)
        dest.writeString(DisplayName)
        dest.writeString(ImageUrl)
        dest.writeString(FeatureBox)
        dest.writeString(FinePrint)
        dest.writeString(Available)
        dest.writeString(DealValue)
        dest.writeString(MoreInfo)
        dest.writeString(ErrorCode)
        dest.writeString(ErrorMessage)
        dest.writeString(Longitude)
        dest.writeString(Latitude)
        // Boolean? goes through writeNullableBoolean so that null stays distinct from false. It
        // must be read back with readNullableBoolean, not a plain boolean read.
        dest.writeNullableBoolean(IsClaimable)
        dest.writeString(PartnerRetailerName)
        dest.writeNullableBoolean(PushToPrint)
        dest.writeNullableBoolean(IsDiscountable)
        dest.writeNullableBoolean(IsFavorite)
        dest.writeNullableBoolean(LoginRequired)
        dest.writeString(VariableButtonText)
        dest.writeString(InfoText)
        dest.writeString(Distance)
        // The two arrays are read back with the DetailCategories and RewardContents creators in
        // the same order. Swapping these two lines would pass each array to the wrong creator.
        dest.writeParcelableArray(DealDetailCategories)
        dest.writeParcelableArray(DealContents)
        dest.writeString(DealType)
        dest.writeNullableBoolean(IsPrinted)
        dest.writeString(PrintMessage)
        dest.writeNullableBoolean(CanFavorite)
        dest.writeNullableBoolean(CanShare)
        dest.writeString(UserAction)
        dest.writeNullableBoolean(HasClaimButton)
        dest.writeNullableBoolean(IsParent)
        dest.writeNullableBoolean(IsOptedForSweeps)
        // New properties should be appended after RedirectionUrl on both sides, so the existing
        // positions stay unchanged.
        dest.writeString(EndDate)
        dest.writeString(RedirectionUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DealDetailsResponse> = object : Parcelable.Creator<DealDetailsResponse> {
            override fun createFromParcel(source: Parcel): DealDetailsResponse {
                return DealDetailsResponse(source)
            }

            // Returns a null-filled array of the requested size. The framework fills it with
            // createFromParcel afterwards.
            override fun newArray(size: Int): Array<DealDetailsResponse?> {
                return arrayOfNulls(size)
            }
        }
    }

}
