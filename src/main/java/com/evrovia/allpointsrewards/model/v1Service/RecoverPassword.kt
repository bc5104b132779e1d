/*
 * Body and reply of a password recovery for a retailer's email.
 */
package com.evrovia.allpointsrewards.model.v1Service

data class RecoverPasswordBody(
    val retailerId: Int,
    val email: String
)

data class RecoverPasswordResponse(
    val message: String?
)
