package com.evrovia.allpointsrewards.model

/**
 * Property names double as the JSON keys, so renaming one changes the request. The Array field
 * makes equals and hashCode compare by reference.
 */
data class ConsumerFeedbackPostBody(
        val Entity_Id : String,
        val FeedbackQuestionAnswers : Array<FeedbackQuestionAnswer>?,
        val FeedbackFormType: String?,
        val AppRetailerId:  String?,
        val AppVersion:  String?,
        val DeviceId:  String?,
        val Latitude:  String?,
        val LoginId:  String?,
        val Longitude:  String?,
        val Miles:  String?,
        val ModelNumber:  String?,
        val OSVersion:  String?,
        val OSType:  String?
)
