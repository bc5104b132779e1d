package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

/**
 * This data class will parse API response (consumer detail)
 */

data class ConsumerDetailResponse(
        @SerializedName("AddressLine1") val addressLine1: String?=null,
        @SerializedName("AddressLine2") val addressLine2: String?=null,
        @SerializedName("AlertType") val alertType: String?=null,
        @SerializedName("BirthDate") val birthDate: String?=null,
        @SerializedName("CellNumber") val cellNumber: String?=null,
        @SerializedName("City") val city: String?=null,
        @SerializedName("Country") val country: String?=null,
        @SerializedName("EmailId") val emailId: String?=null,
        @SerializedName("FirstName") val firstName: String?=null,
        @SerializedName("LastName") val lastName: String?=null,
        @SerializedName("Password") val password: String?=null,
        @SerializedName("LoyaltyRFId") val loyaltyRFId: String?=null,
        @SerializedName("Phone") val phone: String?=null,
        @SerializedName("PostalCode") val postalCode: String?=null,
        @SerializedName("Sex") val sex: String?=null,
        @SerializedName("State") val state: String?=null,
        @SerializedName("URL") val url: String?=null,
        @SerializedName("AlertTypeList") val alertTypeList: ArrayList<AlertTypeList>?=null,
        @SerializedName("RestrictedContents") val restrictedContents: RestrictedCategoryResponse?=null,
        @SerializedName("NewPassword") val newPassword: String?=null,
        @SerializedName("OldPassword") val oldPassword: String?=null,
        @SerializedName("DeviceToken") var deviceToken: String?=null,
        @SerializedName("Guid") val guid: String?=null,

        @SerializedName("ErrorCode") val errorCode: String?=null,
        @SerializedName("ErrorMessage") val errorMessage: String?=null

    )
