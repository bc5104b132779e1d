package com.evrovia.allpointsrewards.model

/**
 * Response of the DeleteNotification call; error fields come through OniErrorInterface.
 */
data class DeleteNotification(
    val Message: String?,
    override val ErrorMessage: String?,
    override val ErrorCode: String?,
    val Success: String?
) : OniErrorInterface
