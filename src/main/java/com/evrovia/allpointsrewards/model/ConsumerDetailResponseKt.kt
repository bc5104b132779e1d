/*
 * Builds a ConsumerRequest from a parsed consumer-detail response by copying matching fields one
 * to one.
 */
package com.evrovia.allpointsrewards.model

/**
 * Null fields pass through unchanged; the response's deviceToken, guid, errorCode and errorMessage
 * are not passed on.
 */
fun ConsumerDetailResponse.toConsumerRequest(): ConsumerRequest {
    // Named arguments keep this mapping independent of ConsumerRequest's parameter order.
    return ConsumerRequest(
        addressLine1 = this.addressLine1,
        addressLine2=this.addressLine2,
        alertType=this.alertType,
        birthDate=this.birthDate,
        cellNumber=this.cellNumber,
        city=this.city,
        country=this.country,
        emailId=this.emailId,
        firstName=this.firstName,
        lastName=this.lastName,
        password=this.password,
        loyaltyRFId=this.loyaltyRFId,
        phone=this.phone,
        postalCode=this.postalCode,
        sex=this.sex,
        state=this.state,
        url=this.url,
        alertTypeList=this.alertTypeList,
        restrictedContents=this.restrictedContents,
        newPassword=this.newPassword,
        oldPassword=this.oldPassword)

}
