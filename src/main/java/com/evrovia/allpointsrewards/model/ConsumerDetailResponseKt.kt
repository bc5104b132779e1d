package com.evrovia.allpointsrewards.model

/**
 * Copies only fields ConsumerRequest takes by name; DeviceToken, Guid, ErrorCode and ErrorMessage
 * are dropped, so a request built from a response never carries them.
 */
fun ConsumerDetailResponse.toConsumerRequest(): ConsumerRequest {
    // Null fields pass through unchanged, since every source field is nullable.
    return ConsumerRequest(
        AddressLine1 = this.AddressLine1,
        AddressLine2=this.AddressLine2,
        AlertType=this.AlertType,
        BirthDate=this.BirthDate,
        CellNumber=this.CellNumber,
        City=this.City,
        Country=this.Country,
        EmailId=this.EmailId,
        FirstName=this.FirstName,
        LastName=this.LastName,
        Password=this.Password,
        LoyaltyRFId=this.LoyaltyRFId,
        Phone=this.Phone,
        PostalCode=this.PostalCode,
        Sex=this.Sex,
        State=this.State,
        URL=this.URL,
        AlertTypeList=this.AlertTypeList,
        RestrictedContents=this.RestrictedContents,
        NewPassword=this.NewPassword,
        OldPassword=this.OldPassword)

}
