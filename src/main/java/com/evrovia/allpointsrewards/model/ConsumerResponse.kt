package com.evrovia.allpointsrewards.model

/**
 * All four fields are nullable overrides of OniSuccessFailInterface, so any of them may be absent
 * in a response.
 */
data class ConsumerResponse(
    override val ErrorCode: String?,
    override val ErrorMessage:String?,
    override val Success: String?,
    override val Message: String?
):OniSuccessFailInterface
