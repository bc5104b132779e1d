package com.evrovia.allpointsrewards.model

/** The JSON body of a 4xx answer: {"message": "..."}. */
data class ErrorBody(val message: String?)
