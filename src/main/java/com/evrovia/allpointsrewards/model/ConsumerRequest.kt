package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * Every field defaults to null so a request can be built with only the fields one call needs.
 * The SerializedName keys are the capitalized JSON names.
 */
data class ConsumerRequest(
    @SerializedName("AddressLine1") val addressLine1: String?=null,
    @SerializedName("AddressLine2") val addressLine2: String?=null,
    @SerializedName("AlertType") val alertType:String?=null,
    @SerializedName("BirthDate") val birthDate:String?=null,
    @SerializedName("CellNumber") val cellNumber:String?=null,
    @SerializedName("City") val city:String?=null,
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
    @SerializedName("DeviceToken") val deviceToken: String?=null,
    @SerializedName("RetailerId") val retailerId: String?=null,
    @SerializedName("Latitude") val latitude: String?=null,
    @SerializedName("Longitude") val longitude: String?=null
):StaticData()
