/*
 * Holds a JSON reply with an error code, error message and message, each read by Gson through its
 * field annotation.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so a key missing from the JSON leaves that field null.
 */
data class ConsumerLoggedOutResponse(

		@field:SerializedName("ErrorCode")
	val errorCode: String? = null,

		@field:SerializedName("ErrorMessage")
	val errorMessage: String? = null,

		@field:SerializedName("Message")
	val message: String? = null
)
